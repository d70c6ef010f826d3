package RenvaLin;

/** The text of an error as a server logs it: "[name] message" for a named provider error. */
final class ErrorFormatter {
  private ErrorFormatter() {
  }

  public static String format(Exception e) {
    String message = getMessage(e);
    if (e instanceof ConfigException && !StringUtil.isEmpty(((ConfigException) e).getName())) {
      return "[" + ((ConfigException) e).getName() + "] " + message;
    }
    return message;
  }

  /** The message of the error, or its type when it has none. */
  public static String getMessage(Exception e) {
    String message = StringUtil.getMessage(e);
    return StringUtil.isEmpty(message) ? e.getClass().getSimpleName() : message;
  }
}
