package RenvaLin;

/** A privilege, routine or parameter entry of the metadata: a name, its data type and a comment. */
public class PrivilegeInfo {
  private final String name;
  private final String dataType;
  private final String comment;

  public PrivilegeInfo(String name, String dataType, String comment) {
    this.name = name;
    this.dataType = dataType;
    this.comment = comment;
  }

  public String getName() {
    return name;
  }

  public String getDataType() {
    return dataType;
  }

  public String getComment() {
    return comment;
  }
}
