package RenvaLin;

/** A column a table-valued function gives: its name, type and length as the statement declares them. */
class FunctionColumnDef {
  public String name;
  public String type;
  public String length;

  /** The column as SQL: name type[(length)]. */
  @Override
  public String toString() {
    return NameResolver2.quote(name) + (type == null ? "" : " " + type + (StringUtil.isEmpty(length) ? "" : "(" + length + ")"));
  }
}
