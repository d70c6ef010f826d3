package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows a CACHE statement caches from the rows the source gave for its query: an item
 * of the select list the source computed is taken from its column of the rows; a function the cache
 * computes (JSON_EXTRACT, JSON_COUNT ... as the translator makes them) is evaluated on each row, its
 * arguments read from the columns of the rows. The columns are named as the items (the names the
 * source gave them) and keep the keys of the source's columns.
 */
class CursorBuilder {
  private final ConnectionBase provider;
  private final EvalRow rows;
  private EvalRow cursor;

  public CursorBuilder(ConnectionBase provider, EvalRow rows) {
    this.provider = provider;
    this.rows = rows;
  }

  /** Builds the rows; buffered: read into memory at once (the source's rows closed), so they can be read again. */
  public CursorBuilder build(ExpressionTranslator translator, final SchemaDescriptor schema, Formula select, boolean buffered)
      throws Exception {
    ColumnList<Column> items = schema.getColumns();
    final ColumnInfo[] source = schema.getResultColumns();
    final ColumnInfo[] indexed = new ColumnInfo[source.length];
    for (int i = 0; i < source.length; i++) {
      indexed[i] = copy(source[i], i, source[i].getName(), source[i].isPrimaryKey());
    }
    final FormulaContext context = new FormulaContext(provider, select, null);
    context.setColumnResolver(new ColumnResolverBase() {
      @Override
      public ColumnInfo resolveColumn(QualifiedName table, Column column) {
        int i = schema.indexOf(column);
        return i < 0 ? null : indexed[i];
      }
    }, indexed);
    final Expression[] computed = new Expression[items.size()];
    final int[] from = new int[items.size()];
    final ColumnInfo[] columns = new ColumnInfo[items.size()];
    for (int i = 0; i < items.size(); i++) {
      Column c = items.get(i);
      Expression e = c instanceof FunctionCall ? translator.translate((Expression2) c) : null;
      if (e == null || e instanceof JsonFunctionMapper.DummyFunction) {
        from[i] = schema.indexOf(c);
        if (from[i] < 0) {
          throw Messages.create("Formula", "The column {0} was not found.", new Object[] { c.getAlias() });
        }
        ColumnInfo sample = c instanceof ColumnDef ? schema.getSample(((ColumnDef) c).getColumnName()) : null;
        ColumnInfo r = source[from[i]];
        columns[i] = copy(r, i, r.getName(), r.isPrimaryKey() || (sample != null && sample.isPrimaryKey()));
      } else {
        computed[i] = e;
        from[i] = -1;
        TypeInfo t = e.resolveType(context);
        columns[i] = new ColumnInfo(i, null, null, null, c.getAlias(), t.type == java.sql.Types.OTHER ? java.sql.Types.VARCHAR : t.type,
            0, t.length, t.precision, t.scale, false, false, false, true, false, false, false, null, null, null);
      }
    }
    EvalRow built = new EvalRow() {
      @Override
      public boolean next() throws Exception {
        return rows.next();
      }

      @Override
      public Object getValue(int index) throws Exception {
        return computed[index] != null ? computed[index].evaluate(context, rows) : rows.getValue(from[index]);
      }

      @Override
      public ColumnInfo[] getColumns() {
        return columns;
      }

      @Override
      public void close() throws Exception {
        context.close();
        rows.close();
      }
    };
    if (buffered) {
      List<Object[]> data = new ArrayList<Object[]>();
      try {
        while (built.next()) {
          Object[] values = new Object[columns.length];
          for (int i = 0; i < values.length; i++) {
            values[i] = built.getValue(i);
          }
          data.add(values);
        }
      } finally {
        built.close();
      }
      built = new CacheStore.Rows(columns, data);
    }
    cursor = built;
    return this;
  }

  public EvalRow getCursor() {
    return cursor;
  }

  /** The column at the index under the name given, a key or not. */
  static ColumnInfo copy(ColumnInfo c, int index, String name, boolean key) {
    return new ColumnInfo(index, c.getCatalog(), c.getSchema(), c.getBaseTableName(), c.getTableName(), c.getBaseColumnName(), name,
        c.getType(), c.getSubType(), c.getLength(), c.getPrecision(), c.getScale(), key, c.isAutoIncrement(), c.isCaseSensitive(),
        c.isNullable(), c.isReadOnly(), c.isHidden(), c.isCurrency(), name.equals(c.getName()) ? c.getLabel() : null,
        c.getDescription(), c.getAttributes());
  }
}
