package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A normalization that transforms each SELECT of a statement in turn: those of its UNIONs, derived
 * tables and subqueries, the inner ones first. The error a transform fails with goes to the list
 * of the pipeline.
 */
abstract class QueryTransform extends AbstractSheetProcessor {
  protected QueryTransform(NormalizationOption kind, Context2 context, List<Exception> errors) {
    super(kind, context, errors);
  }

  @Override
  protected boolean accepts(Node node) {
    return isValidTable(node);
  }

  @Override
  protected void handle(Node node) {
    try {
      for (Formula f : queries(node)) {
        transform(f);
      }
    } catch (Exception e) {
      errors.add(e);
    }
  }

  /** Transforms one SELECT in place. */
  protected abstract void transform(Formula f) throws Exception;

  /** The SELECTs of the statement, those nested in a query before it. */
  static List<Formula> queries(Node node) throws Exception {
    List<Formula> out = new ArrayList<Formula>();
    collect(node, out);
    return out;
  }

  private static void collect(Node node, final List<Formula> out) throws Exception {
    if (node instanceof SetOperation) {
      collect(((SetOperation) node).getLeft(), out);
      collect(((SetOperation) node).getRight(), out);
      return;
    }
    if (!(node instanceof Formula)) {
      return;
    }
    node.accept(new QueryVisitor() {
      @Override
      public void visitQuery(QualifiedName table) throws Exception {
        for (QualifiedName t = table; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
          if (t.getQuery() != null) {
            collect(t.getQuery(), out);
          }
        }
      }

      @Override
      public void visitExpression(ExpressionPart e) throws Exception {
        if (e instanceof SubqueryExpression) {
          collect(((SubqueryExpression) e).getQuery(), out);
        }
      }
    });
    out.add((Formula) node);
  }

  /** Whether the SELECT has an aggregate (not entering subqueries) in its select list or HAVING. */
  static boolean isAggregate(Formula f) {
    for (Column c : f.getColumns()) {
      if (c instanceof ExpressionPart && hasAggregate((ExpressionPart) c)) {
        return true;
      }
    }
    return f.getGroupBy() != null || f.getHaving() != null;
  }

  static boolean hasAggregate(ExpressionPart e) {
    if (e == null || e instanceof SubqueryExpression) {
      return false;
    }
    if (e instanceof FunctionCall && !((FunctionCall) e).isWindow() && AggregateFunction.isAggregate(((FunctionCall) e).getName())) {
      return true;
    }
    for (Expression2 child : e.getChildren()) {
      if (hasAggregate(child)) {
        return true;
      }
    }
    return false;
  }

  /** Whether the select list has * or t.*. */
  static boolean hasStar(Formula f) {
    for (Column c : f.getColumns()) {
      if (c instanceof TableReference) {
        return true;
      }
    }
    return false;
  }

  /** Whether FROM is one table of the source (no join, no derived table) and gives its name. */
  static QualifiedName singleTable(Formula f) {
    ColumnList<QualifiedName> t = f.getOperands();
    if (t == null || t.size() != 1 || t.get(0).hasJoin() || t.get(0).getQuery() != null) {
      return null;
    }
    return t.get(0);
  }

  /** The names of the columns of the tables of FROM the context knows (lower case). */
  static List<String> columnNames(Formula f, Context2 context) throws Exception {
    List<String> names = new ArrayList<String>();
    for (QualifiedName t : f.getOperands()) {
      for (QualifiedName n = t; n != null; n = n.hasJoin() ? n.getJoin().getTable() : null) {
        if (n.getQuery() != null) {
          for (Column c : n.getQuery().getColumns() == null ? new ColumnList<Column>() : n.getQuery().getColumns()) {
            names.add(c.getAlias().toLowerCase());
          }
        } else if (context != null && !n.isVirtual()) {
          for (ColumnInfo info : context.getTableColumns(n.getCatalog(), n.getSchema(), n.getTable())) {
            names.add(info.getName().toLowerCase());
          }
        }
      }
    }
    return names;
  }
}
