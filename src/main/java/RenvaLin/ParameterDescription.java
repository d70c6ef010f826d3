package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The SQL types of the parameters of a statement (? and @name), in the order they are written, as the
 * statement implies them (ConnectionBase.describeParameters): a parameter compared with a column (=, <,
 * LIKE, IN (...), BETWEEN) or computed with one (+, -, *, /) takes the column's type, one set to a column
 * (INSERT ... VALUES, UPDATE ... SET) that column's type, one compared with a literal the literal's type,
 * and any other VARCHAR. The columns are those of the tables the statement names, as the connection
 * lists them.
 */
class ParameterDescription {
  private final String[] names;
  private final int[] types;

  public ParameterDescription(String[] names, int[] types) {
    this.names = names;
    this.types = types;
  }

  /** The number of parameters of the statement. */
  public int getCount() {
    return types.length;
  }

  /** The name of the parameter at the 0-based index (? for a positional one). */
  public String getName(int index) {
    return names[index];
  }

  /** The java.sql.Types type of the parameter at the 0-based index; VARCHAR past the last. */
  public int getType(int index) {
    return index >= 0 && index < types.length ? types[index] : java.sql.Types.VARCHAR;
  }

  /** The parameters of the statement, their types read from the columns of its tables on the connection. */
  public static ParameterDescription describe(ConnectionBase connection, String catalog, String schema,
      ArgumentList statement) {
    Resolver r = new Resolver(connection, catalog, schema);
    Node node = statement.getNode();
    if (node != null) {
      r.addTables(node);
      List<ExpressionPart> parts = new ArrayList<ExpressionPart>();
      node.collectExpressions(parts);
      for (ExpressionPart p : parts) {
        r.visit(p);
      }
      if (node instanceof InsertStatement) {
        r.visitInsert((InsertStatement) node);
      } else if (node instanceof UpdateStatement) {
        r.visitAssignments(node.getTableName(), node.getColumns());
      }
    }
    ColumnList<FormulaValue2> parameters = statement.getParameters();
    String[] names = new String[parameters.size()];
    int[] types = new int[parameters.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = parameters.get(i).getName();
      Integer type = r.types.get(parameters.get(i));
      types[i] = type == null ? java.sql.Types.VARCHAR : type.intValue();
    }
    return new ParameterDescription(names, types);
  }

  private static final class Resolver {
    final IdentityHashMap<FormulaValue2, Integer> types = new IdentityHashMap<FormulaValue2, Integer>();
    private final ConnectionBase connection;
    private final String catalog;
    private final String schema;
    private final List<QualifiedName> tables = new ArrayList<QualifiedName>();
    private final Hashtable<String, ColumnInfo[]> columns = new Hashtable<String, ColumnInfo[]>();

    Resolver(ConnectionBase connection, String catalog, String schema) {
      this.connection = connection;
      this.catalog = catalog;
      this.schema = schema;
    }

    /** The tables of the statement, of its joins and of the queries inside it. */
    void addTables(Node node) {
      if (node == null) {
        return;
      }
      if (node instanceof SetOperation) {
        addTables(((SetOperation) node).getLeft());
        addTables(((SetOperation) node).getRight());
        return;
      }
      if (node instanceof InsertStatement && ((InsertStatement) node).getSelect() != null) {
        addTables(((InsertStatement) node).getSelect());
      }
      if (node instanceof Formula && ((Formula) node).getOperands() != null) {
        for (QualifiedName t : ((Formula) node).getOperands()) {
          for (QualifiedName n = t; n != null; n = n.hasJoin() ? n.getJoin().getTable() : null) {
            if (n.getQuery() != null) {
              addTables(n.getQuery());
            } else if (n.getTable() != null) {
              tables.add(n);
            }
          }
        }
      } else if (node.getTableName() != null && node.getTableName().getTable() != null) {
        tables.add(node.getTableName());
      }
    }

    private ColumnInfo[] columnsOf(QualifiedName table) {
      String key = table.getTable().toLowerCase();
      ColumnInfo[] found = columns.get(key);
      if (found == null) {
        try {
          found = connection.listColumns(catalog, schema, table.getTable());
        } catch (Exception e) {
          // a table that can't be listed gives no types; running the statement reports it
        }
        found = found == null ? new ColumnInfo[0] : found;
        columns.put(key, found);
      }
      return found;
    }

    private Integer columnType(QualifiedName qualifier, String name) {
      if (name == null) {
        return null;
      }
      for (QualifiedName t : tables) {
        if (qualifier != null && qualifier.getTable() != null && !qualifier.getTable().equalsIgnoreCase(t.getTable())
            && !qualifier.getTable().equalsIgnoreCase(t.getAlias())) {
          continue;
        }
        for (ColumnInfo c : columnsOf(t)) {
          if (name.equalsIgnoreCase(c.getName())) {
            return Integer.valueOf(c.getType());
          }
        }
      }
      return null;
    }

    /** The type of an operand: a column's, a literal's, or null when the operand does not tell. */
    private Integer typeOf(Expression2 e) {
      if (e instanceof ColumnDef) {
        return columnType(((ColumnDef) e).getTable(), ((ColumnDef) e).getName());
      }
      if (e instanceof ExpressionColumn) {
        return typeOf(((ExpressionColumn) e).getExpression());
      }
      if (e instanceof FormulaValue2) {
        FormulaValue2 v = (FormulaValue2) e;
        if (v.isParameter()) {
          return types.get(v);
        }
        int type = v.isConstant() ? v.getValue().getSqlType() : java.sql.Types.NULL;
        return type == java.sql.Types.NULL ? null : Integer.valueOf(type);
      }
      return null;
    }

    private void assign(Expression2 e, Integer type) {
      if (type != null && e instanceof FormulaValue2 && ((FormulaValue2) e).isParameter() && !types.containsKey(e)) {
        types.put((FormulaValue2) e, type);
      }
    }

    void visit(ExpressionPart e) {
      if (e == null) {
        return;
      }
      if (e instanceof ComparisonExpr) {
        Expression2 left = ((ComparisonExpr) e).getLeft();
        Expression2 right = ((ComparisonExpr) e).getRight();
        if (right instanceof ListExpression) {
          for (Expression2 item : ((ListExpression) right).getValues()) {
            assign(item, typeOf(left));
            assign(left, typeOf(item));
          }
        } else {
          assign(right, typeOf(left));
          assign(left, typeOf(right));
        }
      } else if (e instanceof ArithmeticExpression) {
        Expression2 left = ((ArithmeticExpression) e).getLeft();
        Expression2 right = ((ArithmeticExpression) e).getRight();
        assign(right, typeOf(left));
        assign(left, typeOf(right));
      } else if (e instanceof BetweenExpr) {
        BetweenExpr b = (BetweenExpr) e;
        assign(b.getLow(), typeOf(b.getValueExpression()));
        assign(b.getHigh(), typeOf(b.getValueExpression()));
        assign(b.getValueExpression(), typeOf(b.getLow()) != null ? typeOf(b.getLow()) : typeOf(b.getHigh()));
      } else if (e instanceof SubqueryExpression && ((SubqueryExpression) e).getQuery() != null) {
        addTables(((SubqueryExpression) e).getQuery());
      }
      for (Expression2 child : e.getChildren()) {
        visit(child);
      }
    }

    /** INSERT: each value takes the type of the column it goes to (in table order without a column list). */
    void visitInsert(InsertStatement insert) {
      ColumnList<String> named = insert.getColumnNames();
      List<String> order = new ArrayList<String>();
      if (named != null) {
        order.addAll(named);
      } else if (insert.getTableName() != null) {
        for (ColumnInfo c : columnsOf(insert.getTableName())) {
          if (!c.isReadOnly()) {
            order.add(c.getName());
          }
        }
      }
      for (ColumnList<Column> row : insert.getRows()) {
        for (int i = 0; i < row.size(); i++) {
          Column c = row.get(i);
          String name = c.getName() != null ? c.getName() : i < order.size() ? order.get(i) : null;
          if (c instanceof ColumnAssignment) {
            assign(((ColumnAssignment) c).getExpression(), columnType(insert.getTableName(), name));
          }
        }
      }
    }

    /** UPDATE ... SET column = value: the value takes the column's type. */
    void visitAssignments(QualifiedName table, ColumnList<Column> assignments) {
      if (assignments == null) {
        return;
      }
      for (Column c : assignments) {
        if (c instanceof ColumnAssignment) {
          assign(((ColumnAssignment) c).getExpression(), columnType(table, c.getName()));
        }
      }
    }
  }
}
