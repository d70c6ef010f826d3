package RenvaLin;

/**
 * What a function gets to evaluate with outside a statement (the date and time constants of a
 * statement): the connection's date converter and the type the value is to have (null when any).
 */
class FunctionCallContext implements EvalContext2 {
  private final Capabilities connection;
  private final TypeInfo typeInfo;

  public FunctionCallContext(Capabilities connection, TypeInfo typeInfo) {
    this.connection = connection;
    this.typeInfo = typeInfo;
  }

  @Override
  public Converter getConverter() {
    return connection == null ? new Converter() : connection.getDateConverter();
  }

  @Override
  public TypeInfo getTypeInfo() {
    return typeInfo;
  }
}
