package RenvaLin;

/**
 * Formats a value together with the current date, using the given pipes.
 */
public class ServiceFunction extends AbstractFunction implements Function {

  /**
   * Applies the pipes to the value. The first pipe selects the output; when it is empty, the second pipe is used instead.
   * <param name="value">The source value.</param>
   * <param name="pipes">A list of pipes to apply.</param>
   **/
  @Override
  public String evaluate(String value, String[] pipes) throws ConfigException {

    try {
      String resultPipe = null;
      String formatPipe = null;

      if (pipes != null) {
        if (pipes.length > 0) {
          resultPipe = pipes[0];
        }
        if (pipes.length > 1) {
          formatPipe = pipes[1];
        }
        // Without a first pipe, the format pipe also selects the output; pipes {"", f} parse and
        // format with f.
        if (StringUtil.isEmpty(resultPipe)) {
          resultPipe = formatPipe;
        }
      }
      return StringUtil.parseDate(value, CalendarDate.now(), formatPipe).format(resultPipe);
    } catch (Exception e) {
      // Any failure, including a bad date, is rethrown as a ConfigException named after this
      // function.
      throw new ConfigException(StringUtil.nameOf(this), StringUtil.getMessage(e));
    }
  }
}
