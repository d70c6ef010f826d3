package RenvaLin;

/**
 * The converter of TIME columns: a time read as text keeps its text when the connection keeps raw
 * strings of TIME (KeepRawStringDataTypes).
 */
class TimeConverter extends DateTimeConverter {
  @Override
  public Object convert(String value, int type, int scale) throws ConfigException {
    if (keepRawStrings && type == java.sql.Types.VARCHAR) {
      return value;
    }
    return super.convert(value, type, scale);
  }
}
