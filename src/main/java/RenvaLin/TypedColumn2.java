package RenvaLin;

/**
 * A column a statement declares with its data type (name type, as a LOAD FOLDER projection or a
 * column definition gives it), whose metadata is its declared type.
 */
class TypedColumn2 implements Column {
  private final String name;
  private final String alias;
  private final DataTypeSpec dataType;

  public TypedColumn2(String name, String alias, DataTypeSpec dataType) {
    this.name = name;
    this.alias = alias;
    this.dataType = dataType;
  }

  /** The column a definition (name and type name) declares. */
  public static TypedColumn2 of(ColumnDef definition) {
    return new TypedColumn2(definition.getName(), null, new DataTypeSpec(definition.getDataType()));
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getAlias() {
    return StringUtil.isEmpty(alias) ? name : alias;
  }

  @Override
  public TypedValue getValue() {
    return new TypedValue(ValueType.NULL, null);
  }

  public DataTypeSpec getDataType() {
    return dataType;
  }
}
