package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the column references of a statement to the columns of the tables it reads, as the
 * source of the connection lists them: t.col and col to the column of the table (by its alias or
 * name, or the table that has it), * and t.* to every column the source does not hide. A reference
 * that resolves to nothing (or an expression, which is not a column) is given to visitError.
 */
class ReferenceResolver {
  private final ConnectionBase connection;
  private final Node node;

  public ReferenceResolver(ConnectionBase connection, Node node) {
    this.connection = connection;
    this.node = node;
  }

  public Node getNode() {
    return node;
  }

  /** The tables of the statement, each with its joins. */
  private List<QualifiedName> tables() {
    List<QualifiedName> out = new ArrayList<QualifiedName>();
    List<QualifiedName> heads = new ArrayList<QualifiedName>();
    if (node instanceof Formula) {
      heads.addAll(((Formula) node).getOperands());
    } else if (node != null && node.getTableName() != null) {
      heads.add(node.getTableName());
    }
    for (QualifiedName t : heads) {
      for (QualifiedName n = t; n != null; n = n.hasJoin() ? n.getJoin().getTable() : null) {
        out.add(n);
      }
    }
    return out;
  }

  private ColumnInfo[] columns(QualifiedName t) throws Exception {
    if (t.isVirtual() || connection == null) {
      return new ColumnInfo[0];
    }
    ColumnInfo[] c = connection.getResultSource().getColumns(t.getCatalog(), t.getSchema(), t.getTable(), null);
    return c == null ? new ColumnInfo[0] : c;
  }

  /** Resolves the reference, giving what it resolves to (or its error) to the visitor. */
  public void resolve(Column ref, ReferenceVisitor visitor) throws Exception {
    boolean[] stop = new boolean[1];
    List<QualifiedName> tables = tables();
    if (ref instanceof TableReference) {
      QualifiedName q = ref.getTable();
      for (QualifiedName t : tables) {
        if (q != null && !q.getTable().equalsIgnoreCase(SelectStatement.alias(t))) {
          continue;
        }
        for (ColumnInfo info : columns(t)) {
          if (!info.isHidden()) {
            visitor.visit(null, t, ref, info);
          }
        }
      }
      return;
    }
    if (!(ref instanceof ColumnDef)) {
      visitor.visitError(null, null, ref, new ConfigException("ReferenceResolver",
          Messages.format("{0} is not a column of a table.", ref)), stop);
      return;
    }
    QualifiedName q = ref.getTable();
    for (QualifiedName t : tables) {
      if (q != null && !q.getTable().equalsIgnoreCase(SelectStatement.alias(t))) {
        continue;
      }
      for (ColumnInfo info : columns(t)) {
        if (info.getName().equalsIgnoreCase(ref.getName())) {
          visitor.visit(null, t, ref, info);
          return;
        }
      }
    }
    visitor.visitError(null, q, ref, new ConfigException("ReferenceResolver",
        Messages.format("The column {0} was not found.", ref)), stop);
  }
}
