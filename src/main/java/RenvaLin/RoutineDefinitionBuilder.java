package RenvaLin;

/**
 * The definition of a stored procedure as the metadata tables show it: its parameter list
 * ("IN `name` type, ...") and the CALL that runs it.
 */
class RoutineDefinitionBuilder {
  private String name = "";
  private RowIdInfo[] parameters = new RowIdInfo[0];

  public void setName(String name) {
    this.name = name == null ? "" : name;
  }

  public void setParameters(RowIdInfo[] parameters) {
    this.parameters = parameters == null ? new RowIdInfo[0] : parameters;
  }

  /** The parameters as MySQL writes them in a CREATE PROCEDURE. */
  public String buildParameterList() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < parameters.length; i++) {
      sb.append(i > 0 ? ", " : "").append("IN `").append(parameters[i].getColumnName()).append("` ")
          .append(MysqlTypeCodec.toDdlType(parameters[i].getType(), 255, Boolean.TRUE));
    }
    return sb.toString();
  }

  /** The body of the procedure: the call of the provider's procedure with its parameters. */
  public String build() {
    StringBuilder sb = new StringBuilder("CALL `").append(name).append("`(");
    for (int i = 0; i < parameters.length; i++) {
      sb.append(i > 0 ? ", " : "").append('`').append(parameters[i].getColumnName()).append('`');
    }
    return sb.append(")").toString();
  }
}
