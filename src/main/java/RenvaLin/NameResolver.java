package RenvaLin;

import java.util.List;

/**
 * Resolves the object names of a statement: a table named in another case than the source names
 * it (sheet1 for Sheet1) takes the source's name, its alias and joins kept. Derived tables, the
 * DUAL table and system tables (sys_...) are the engine's own and stay as they are; queries nested
 * in the statement are resolved the same way.
 */
class NameResolver extends Walker {
  private TableInfo[] known;

  public NameResolver(Walker parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Node node, Context2 context) throws Exception {
    if (node instanceof SetOperation) {
      visit(((SetOperation) node).getLeft(), context);
      visit(((SetOperation) node).getRight(), context);
      return;
    }
    node.accept(new ColumnVisitor(this, errors, context));
    if (node instanceof Formula) {
      ColumnList<QualifiedName> tables = ((Formula) node).getOperands();
      for (int i = 0; i < tables.size(); i++) {
        QualifiedName r = resolve(tables.get(i), context);
        tables.set(i, r);
        for (QualifiedName n = r; n.hasJoin(); n = n.getJoin().getTable()) {
          JoinSpec j = n.getJoin();
          QualifiedName joined = resolve(j.getTable(), context);
          if (joined != j.getTable()) {
            JoinSpec rj = new JoinSpec(j.getType(), joined, j.getCondition());
            rj.setJoinId(j.getJoinId());
            n.setJoin(rj);
          }
        }
      }
      ((Formula) node).setOperands(tables);
    } else if (node.getTableName() != null) {
      node.setTableName(resolve(node.getTableName(), context));
    }
  }

  private QualifiedName resolve(QualifiedName t, Context2 context) throws Exception {
    if (t == null || t.getQuery() != null || context == null || StringUtil.isEmpty(t.getTable())
        || t.getTable().equalsIgnoreCase("DUAL") || t.getTable().regionMatches(true, 0, "sys_", 0, 4)) {
      return t;
    }
    if (known == null) {
      known = context.getTables(null, null);
    }
    for (TableInfo info : known) {
      String name = info.getName();
      if (name != null && !name.equals(t.getTable()) && name.equalsIgnoreCase(t.getTable())) {
        QualifiedName r = new QualifiedName(t.getCatalog(), t.getSchema(), name, t.getAlias());
        r.setJoin(t.getJoin());
        r.setQualifier(t.getQualifier());
        r.setColumnName(t.getColumnName());
        return r;
      }
    }
    return t;
  }
}
