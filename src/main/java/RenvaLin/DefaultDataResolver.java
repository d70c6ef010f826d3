package RenvaLin;

/**
 * The data resolver of the engine: text is trimmed when the options say so (values from the
 * source), then converted to the SQL type with the engine's converter.
 */
class DefaultDataResolver implements DataResolver {
  private final Settings options;
  private final Converter converter = new Converter();

  public DefaultDataResolver(Settings options) {
    this.options = options == null ? new Settings() : options;
  }

  public Settings getOptions() {
    return options;
  }

  @Override
  public Object resolve(Object value, int sqlType) throws Exception {
    if (value instanceof String && options.trimValues) {
      value = ((String) value).trim();
    }
    return converter.convert(value, sqlType, -1, null);
  }
}
