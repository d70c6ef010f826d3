package RenvaLin;

import java.util.Vector;

/**
 * What an operation (a script or a table of the workbook) returns, as its rsb:info describes it:
 * a name, a title and description, the columns of its items (ColumnInfo) and its inputs. The page
 * renderers use it for titles, column labels and types.
 */
public class Operation {
  private final String name;
  public String title = "";
  public String description = "";
  /** The columns of the items (ColumnInfo). */
  public final Vector columns = new Vector();
  /** The inputs (ColumnInfo). */
  public final Vector inputs = new Vector();
  /** The output parameters, when the operation is a procedure (ParameterInfo). */
  public final Vector parameters = new Vector();

  public Operation(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** The operation of a table: its title is the table's name, its columns the table's. */
  public static Operation fromTable(String table, ColumnInfo[] columns) {
    Operation op = new Operation(table);
    op.title = table;
    for (int i = 0; columns != null && i < columns.length; i++) {
      op.columns.add(columns[i]);
    }
    return op;
  }

  /**
   * The operation an rsb:info element describes (title, desc; attr children for the columns and
   * input children for the inputs, each with name, desc and type), or a bare one named name.
   */
  public static Operation fromInfo(String name, XmlElement info) {
    Operation op = new Operation(name);
    op.title = name;
    if (info == null) {
      return op;
    }
    if (info.getAttribute("title") != null) {
      op.title = info.getAttribute("title");
    }
    if (info.getAttribute("desc") != null) {
      op.description = info.getAttribute("desc");
    } else if (info.getAttribute("description") != null) {
      op.description = info.getAttribute("description");
    }
    for (int i = 0; i < info.getChildren().size(); i++) {
      XmlElement c = (XmlElement) info.getChildren().get(i);
      if (c.isText() || c.getAttribute("name") == null) {
        continue;
      }
      String type = c.getAttribute("type");
      if (type == null) {
        type = attributeWithPrefix(c, "type");
      }
      String desc = c.getAttribute("desc") == null ? "" : c.getAttribute("desc");
      Vector target = c.getType().equals("input") ? op.inputs : op.columns;
      target.add(new ColumnInfo(target.size() + 1, "", "", name, c.getAttribute("name"),
          TypeResolver.fromTypeName(type), 0, 0, 0, 0, "true".equalsIgnoreCase(c.getAttribute("key")), false, false,
          true, false, false, false, c.getAttribute("name"), desc, null));
    }
    return op;
  }

  private static String attributeWithPrefix(XmlElement e, String local) {
    for (int i = 0; i < e.attributes.size(); i++) {
      XmlAttribute a = (XmlAttribute) e.attributes.get(i);
      if (a.getName().equalsIgnoreCase(local)) {
        return a.getValue();
      }
    }
    return null;
  }

  /** The rsb:info element of the operation, as feeds carry it. */
  public String toXml() {
    StringBuilder sb = new StringBuilder("<rsb:info title=\"").append(StringUtil.escapeXml(title))
        .append("\" description=\"").append(StringUtil.escapeXml(description)).append("\">");
    for (int i = 0; i < columns.size(); i++) {
      ColumnInfo c = (ColumnInfo) columns.get(i);
      sb.append("<rsb:attr name=\"").append(StringUtil.escapeXml(c.name)).append("\" type=\"")
          .append(c.getTypeName()).append("\"/>");
    }
    for (int i = 0; i < inputs.size(); i++) {
      ColumnInfo c = (ColumnInfo) inputs.get(i);
      sb.append("<rsb:input name=\"").append(StringUtil.escapeXml(c.name)).append("\" type=\"")
          .append(c.getTypeName()).append("\"/>");
    }
    return sb.append("</rsb:info>").toString();
  }
}
