/*
 * Provides the shared machinery for virtual metadata tables. initColumns expects columnDefs,
 * columns and columnOffset to be set first; it then builds column metadata from the definitions
 * and a lower-cased name-to-position index, which toRow later attaches to each result row. The
 * create*Column helpers build single-table column metadata under fixed catalog and schema names,
 * which are normalized when settings.localizeNames is on. During execute, resolveReference,
 * resolveValue, getInValues and getMultiValues pull filter values and bound parameters out of the
 * query's WHERE tree. cartesianProduct, keyTables and accepts then turn those values into the
 * tables or rows to report.
 */
package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

abstract class AbstractSysTable {
  public final String name;
  protected ColumnInfo[] columns;
  /**
   * First slot in columns that the configured columnDefs fill; initColumns and fillValues both
   * shift by it, so any earlier slots are left to other code.
   */
  protected int columnOffset;
  protected ColumnBuilder[] columnDefs;
  /**
   * Lower-cased column name to position, built by indexColumns and passed into every row made by
   * toRow.
   */
  protected HashMap columnIndex;
  /**
   * Read when column definitions are parsed and when each column is built, so replacing it through
   * setSettings only affects later calls.
   */
  protected SysTableSettings settings;
  /**
   * Characters that resolveReference escapes with a backslash when it turns an exact filter value
   * into pattern text.
   */
  private static final char[] escapeChars = { '%', '_', '^', '[', ']', '\\' };

  protected AbstractSysTable(String name) {
    this.name = name;
    settings = new SysTableSettings();
  }

  public ColumnInfo[] getColumns(ResultSource source) {
    return columns;
  }

  public abstract List<AttributeReader> execute(ResultSource source, AbstractBlockState abstractBlockState, FieldSpec fieldSpec) throws Exception;

  public void setSettings(SysTableSettings settings) {
    this.settings = settings;
  }

  /**
   * Precondition: columns must have at least columnOffset + columnDefs.length slots, or the
   * assignment throws ArrayIndexOutOfBoundsException. The index is rebuilt from the whole array,
   * so it also covers any slots before the offset.
   */
  public void initColumns() throws Exception {
    int offset = columnOffset;
    for (int i = 0; i < columnDefs.length; i++) {
      columns[offset + i] = columnDefs[i].createColumn(offset + i, name);
    }
    columnIndex = indexColumns(columns);
  }

  /**
   * Returns an empty array when the property has no values, so a table with no configured extra
   * columns still initializes.
   */
  protected ColumnBuilder[] parseColumnDefs(String capability) throws Exception {
    // Convert the "name=value" strings into column definitions
    String[] cbsColumns = DriverConfig.properties.getValues(capability);
    if (cbsColumns == null) {
      return new ColumnBuilder[0];
    }
    ColumnBuilder[] columnsArray = new ColumnBuilder[cbsColumns.length];
    for (int i = 0; i < cbsColumns.length; i++) {
      String column = cbsColumns[i];
      // Splits at the first '=' only, so "Size=int=4" gives key "Size" and value "int=4", and "=x"
      // gives an empty key without an error.
      int index = column.indexOf('=');
      if (index <= -1) {
        throw new ProviderException("ParseReference", Messages.format("CustomizedSysTableOrViewColumns value is invalid."));
      }

      String key = column.substring(0, index).trim();
      String value = column.substring(index + 1).trim();
      columnsArray[i] = new ColumnBuilder(key, value);
      // Each builder takes the current settings, so setSettings has to run before parsing if its
      // options should reach these columns.
      columnsArray[i].setOptions(settings);
    }
    return columnsArray;
  }

  /**
   * Writes each configured column's label into its slot, after lookup through nameSource when one
   * is given. Vector.set does not grow the vector, so it must already hold at least columnOffset +
   * columnDefs.length elements.
   */
  protected void fillValues(Vector vector, NameSource nameSource) {
    if (columnDefs != null) {
      int offset = columnOffset;
      for (int i = 0; i < columnDefs.length; i++) {
        ColumnBuilder column = columnDefs[i];
        if (nameSource != null) {
          vector.set(offset + i, nameSource.lookup(column.label));
        } else {
          vector.set(offset + i, column.label);
        }
      }
    }
  }

  protected ColumnInfo createPseudoColumn(int index, String name, int width) {
    // Options are kept as alternating key and value entries, marking the column as a pseudo
    // column.
    List tempOptions = new ArrayList(2);
    tempOptions.add("IsPseudoColumn");
    tempOptions.add("true");
    ColumnInfo tempColumn;

    // Every name is passed through StringUtil.normalize only when localizeNames is set; both the
    // base and the visible table and column names get the same value.
    String catalog = (settings.localizeNames) ? StringUtil.normalize("CData") : "CData";
    String schema = (settings.localizeNames) ? StringUtil.normalize("Excel") : "Excel";
    String baseTableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String tableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String baseColumnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;
    String columnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;

    // Same text column as createColumn, except that the options list carries the pseudo-column
    // flag.
    tempColumn = new ColumnFactory(index, catalog, schema, baseTableName, tableName, baseColumnName, columnName, Types.VARCHAR, 0, width, width, 0,
          false, false, false, true, true, false, false, null, null, tempOptions);
    return tempColumn;

  }

  /**
   * Text column whose width argument is passed in both of the size positions of ColumnFactory.
   */
  protected ColumnInfo createColumn(int index, String name, int width) {
    ColumnInfo tempColumn;
    String catalog = (settings.localizeNames) ? StringUtil.normalize("CData") : "CData";
    String schema = (settings.localizeNames) ? StringUtil.normalize("Excel") : "Excel";
    String baseTableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String tableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String baseColumnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;
    String columnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;
    tempColumn = new ColumnFactory(index, catalog, schema, baseTableName, tableName, baseColumnName, columnName, Types.VARCHAR, 0, width, width, 0,
        false, false, false, true, true, false, false, null, null, null);
    return tempColumn;
  }

  protected ColumnInfo createIntColumn(int index, String name) {
    ColumnInfo tempColumn;
    String catalog = (settings.localizeNames) ? StringUtil.normalize("CData") : "CData";
    String schema = (settings.localizeNames) ? StringUtil.normalize("Excel") : "Excel";
    String baseTableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String tableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String baseColumnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;
    String columnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;
    tempColumn = new ColumnFactory(index, catalog, schema, baseTableName, tableName, baseColumnName, columnName, Types.INTEGER, 0, 4, 10, 0,
        false, false, false, true, true, false, false, null, null, null);
    return tempColumn;
  }

  protected ColumnInfo createSmallIntColumn(int index, String name) {
    ColumnInfo tempColumn;
    String catalog = (settings.localizeNames) ? StringUtil.normalize("CData") : "CData";
    String schema = (settings.localizeNames) ? StringUtil.normalize("Excel") : "Excel";
    String baseTableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String tableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String baseColumnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;
    String columnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;
    tempColumn = new ColumnFactory(index, catalog, schema, baseTableName, tableName, baseColumnName, columnName, Types.SMALLINT, 0, 2, 5, 0,
        false, false, false, true, true, false, false, null, null, null);
    return tempColumn;
  }

  protected ColumnInfo createBigIntColumn(int index, String name) {
    ColumnInfo tempColumn;
    String catalog = (settings.localizeNames) ? StringUtil.normalize("CData") : "CData";
    String schema = (settings.localizeNames) ? StringUtil.normalize("Excel") : "Excel";
    String baseTableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String tableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String baseColumnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;
    String columnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;
    tempColumn = new ColumnFactory(index, catalog, schema, baseTableName, tableName, baseColumnName, columnName, Types.BIGINT, 0, 8, 19, 0,
        false, false, false, true, true, false, false, null, null, null);
    return tempColumn;
  }

  /**
   * Same as createFlaggedBooleanColumn with no pseudo-column option list.
   */
  protected ColumnInfo createBooleanColumn(int index, String name) {
    ColumnInfo tempColumn;
    tempColumn = createFlaggedBooleanColumn(index, name, false);
    return tempColumn;
  }

  /**
   * The option list stays null unless isPseudo is set; only then does it carry the same
   * pseudo-column flag as createPseudoColumn.
   */
  protected ColumnInfo createFlaggedBooleanColumn(int index, String name, boolean isPseudo) {
    ColumnInfo tempColumn;
    String catalog = (settings.localizeNames) ? StringUtil.normalize("CData") : "CData";
    String schema = (settings.localizeNames) ? StringUtil.normalize("Excel") : "Excel";
    String baseTableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String tableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String baseColumnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;
    String columnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;
    List pseudoOptions = null;
    if (isPseudo) {
      pseudoOptions = new ArrayList();
      pseudoOptions.add("IsPseudoColumn");
      pseudoOptions.add("true");
    }
    tempColumn = new ColumnFactory(index, catalog, schema, baseTableName, tableName, baseColumnName, columnName, Types.BOOLEAN, 0, 1, 1, 0,
        false, false, false, true, true, false, false, null, null, pseudoOptions);
    return tempColumn;
  }

  protected ColumnInfo createTimestampColumn(int index, String name) {
    ColumnInfo tempColumn;
    String catalog = (settings.localizeNames) ? StringUtil.normalize("CData") : "CData";
    String schema = (settings.localizeNames) ? StringUtil.normalize("Excel") : "Excel";
    String baseTableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String tableName = (settings.localizeNames) ? StringUtil.normalize(this.name) : this.name;
    String baseColumnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;
    String columnName = (settings.localizeNames) ? StringUtil.normalize(name) : name;
    tempColumn = new ColumnFactory(index, catalog, schema, baseTableName, tableName, baseColumnName, columnName, Types.TIMESTAMP, 0, 8, 0, 7,
        false, false, false, true, true, false, false, null, null, null);
    return tempColumn;
  }

  /**
   * Keys are lower-cased names and values are positions. If two columns share a name once
   * lower-cased, the later position overwrites the earlier one.
   */
  protected HashMap indexColumns(ColumnInfo[] colList) {
    HashMap map = new HashMap();
    for (int i = 0; i < colList.length; i++) {
      map.put(colList[i].getName().toLowerCase(), i);
    }
    return map;
  }

  /**
   * value holds the exact match taken from the WHERE clause, or null when there is none. text is
   * then filled from the pattern lookup, or from the value with escapeChars escaped, so it can be
   * used as LIKE text.
   */
  protected ReferenceResult resolveReference(AbstractBlockState di, String key, FieldSpec spec) throws Exception {
    ReferenceResult device = new ReferenceResult();
    device.value = resolveValueOrAlias(di, key, spec, true);

    StringBuilder sb = new StringBuilder();
    if (device.value == null) {
      device.text = resolveValue(di, key, spec);
    }
    else {
      device.text = StringUtil.appendTo(StringUtil.escape(device.value, escapeChars, '\\'), sb) ? null : sb.toString();
    }
    return device;
  }

  protected String resolveValue(AbstractBlockState di, String key, FieldSpec spec) throws Exception {
    return resolveValueOrAlias(di, key, spec, false);
  }

  /**
   * Returns null when there is no block state, or when the condition tree contains any logical
   * operator other than AND, since an OR could widen the rows beyond one value.
   */
  protected String resolveValueOrAlias(AbstractBlockState di, String key, FieldSpec spec, boolean isText) throws Exception {
    if (di == null || !onlyUsesOperator(di.getCondition(), LogicalOperator.And)) {
      return (null);
    }

    // Resolve any aliases
    String finalText = key;
    String finalValue = key;
    // Matches key against the query's select columns by alias or by name, ignoring case. The first
    // match wins and supplies both the real name and the alias to try.
    Column[] cols = di.getColumns() == null ? new Column[0] : di.getColumns().toArray(new Column[0]);
    for (Column col : cols) {
      if (key.equalsIgnoreCase(col.getAlias()) || key.equalsIgnoreCase(col.getName())) {
        finalValue = col.getName();
        finalText = col.getAlias();
        break;
      }
    }

    // The real column name is tried first. The alias is tried only when nothing is found and it
    // differs, so WHERE Name = 'x' and WHERE n = 'x' with "n" an alias both resolve.
    String resolvedValue = resolveSingleValue(di, finalValue, spec, isText);
    if (resolvedValue == null && !finalValue.equalsIgnoreCase(finalText)) {
      resolvedValue = resolveSingleValue(di, finalText, spec, isText);
    }

    return resolvedValue;
  }

  /**
   * Collects one value per expression that ConfigValidator.findExpressions returns for the key.
   * Parameter references are replaced with their bound values, and a name missing from spec is a
   * fatal "400" error. Returns null when nothing matches.
   */
  protected String[] getInValues(AbstractBlockState state, String key, FieldSpec spec) throws Exception {
    if (state == null) {
      return null;
    }
    Expression2[] expr = ConfigValidator.findExpressions(state.getCondition(), key);
    if (expr != null && expr.length != 0) {
      String[] inValues = new String[expr.length];

      for (int i = 0; i < expr.length; i++) {
        // Is it a parameter?
        if (NameResolver2.isParameter(expr[i])) {
          Parameter p = ConfigValidator.findParameter(spec, ((FormulaValue2)expr[i]).getName());
          if (p == null) {
            // This is a fatal error so we can just throw it.
            throw Messages.create("400", Messages.format("Parameter {0} was not found in the parameter collection.", new Object[] { ((FormulaValue2)expr[i]).getName() }));
          }
          else {
            inValues[i] = p.getValue();
          }
        }
        else {
          TypedValue val = expr[i].getValue();
          if (val.getType() == (ValueType.NULL)) {
            inValues[i] = null;
          }
          inValues[i] = val.asString((String) null);
        }
      }

      return inValues;
    }

    return null;
  }

  /**
   * An AND-only tree yields the first matching comparison's values, and an OR-only tree yields the
   * values of every comparison. A tree mixing AND and OR yields null. A tree with no logical node
   * passes the AND check, so a single comparison takes the first path.
   */
  protected String[] getMultiValues(AbstractBlockState di, String key, FieldSpec spec) throws Exception {
    if (di == null) {
      return null;
    }
    List<Expression2> conds = null;
    if (onlyUsesOperator(di.getCondition(), LogicalOperator.And)) {
      conds = findEqualValues(di.getCondition(), key);
    }
    else if (onlyUsesOperator(di.getCondition(), LogicalOperator.Or)) {
      conds = collectEqualityValues(di.getCondition(), key);
    }

    if (conds == null || conds.size() == 0) {
      return (null);
    }

    String[] values = new String[conds.size()];
    for (int i = 0; i < conds.size(); i++) {
      // Is it a parameter?
      if (NameResolver2.isParameter(conds.get(i))) {
        Parameter p = ConfigValidator.findParameter(spec, ((FormulaValue2) conds.get(i)).getName());
        if (p == null) {
          // This is a fatal error so we can just throw it.
          throw Messages.create("400", Messages.format("Parameter {0} was not found in the parameter collection.", new Object[] { ((FormulaValue2) conds.get(i)).getName() }));
        }
        else {
          values[i] = p.getValue();
        }
      }
      else {
        // Get the actual value from the condition
        TypedValue val = conds.get(i).getValue();
        if (val.getType() == (ValueType.NULL)) {
          values[i] = null;
        }
        values[i] = val.asString((String) null);
      }
    }

    return values;
  }

  /**
   * Missing or empty inputs count as a single null, so the product never comes out empty. For
   * example, {a,b}, null and {x,y} give four rows: [a,null,x], [a,null,y], [b,null,x] and
   * [b,null,y], with the last array varying fastest.
   */
  protected List<String[]> cartesianProduct(String[] s1, String[] s2, String[] s3) {
    if (s1 == null || s1.length == 0) {
      s1 = new String[] { null };
    }
    if (s2 == null || s2.length == 0) {
      s2 = new String[] { null };
    }
    if (s3 == null || s3.length == 0) {
      s3 = new String[] { null };
    }
    // Let's get the product
    List<String[]> outList = new ArrayList<String[]>();
    for (int x = 0; x < s1.length; x++) {
      for (int y = 0; y < s2.length; y++) {
        for (int z = 0; z < s3.length; z++) {
          outList.add(new String[] { s1[x], s2[y], s3[z] });
        }
      }
    }
    return (outList);
  }

  /**
   * An SshServerException is always reported. Any other exception is reported only when the
   * connection's ReportMetadataExceptions option is true; otherwise its message is logged at level
   * 1 under the metadata category and false lets the caller carry on. Precondition: source must be
   * a ResultSourceImpl, or the cast throws.
   */
  protected boolean shouldReportException(ResultSource source, Exception ex) {
    if (ex instanceof SshServerException) {
      return true;
    }
    ConnectionBase settings = ((ResultSourceImpl) source).getConnection();
    if (settings.getBoolean("ReportMetadataExceptions", false)) {
      return true;
    }
    settings.log(1, LogCategory.METADATA, StringUtil.getMessage(ex));
    return false;
  }

  /**
   * Folds driver column types into the smaller set reported here. All character types become
   * VARCHAR, BLOB becomes VARBINARY, FLOAT becomes REAL and BOOLEAN becomes BIT. Any code not
   * listed falls back to VARCHAR.
   */
  protected int mapSqlType(int jdbcType) {
    switch (jdbcType) {
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
        return Types.VARCHAR;
      case -99:
        return Types.VARCHAR;
      case Types.NCHAR:
      case Types.NVARCHAR:
      case Types.LONGNVARCHAR:
      case Types.JAVA_OBJECT:
        return Types.VARCHAR;
      case Types.BLOB:
        return Types.VARBINARY;
      case 66647:
        return -11;
      case Types.TINYINT:
        return Types.TINYINT;
      case Types.BIGINT:
        return Types.BIGINT;
      case Types.SMALLINT:
        return Types.SMALLINT;
      case Types.INTEGER:
        return Types.INTEGER;
      case Types.FLOAT:
        return Types.REAL;
      case Types.DOUBLE:
        return Types.DOUBLE;
      case Types.NUMERIC:
        return Types.NUMERIC;
      case Types.DECIMAL:
        return Types.DECIMAL;
      case Types.DATE:
        return Types.DATE;
      case Types.TIME:
        return Types.TIME;
      case Types.TIMESTAMP:
        return Types.TIMESTAMP;
      case Types.BINARY:
      case Types.VARBINARY:
        return Types.VARBINARY;
      case Types.LONGVARBINARY:
        return Types.LONGVARBINARY;
      case Types.BOOLEAN:
        return Types.BIT;
      default:
        return Types.VARCHAR;
    }
  }

  /**
   * Finds the condition on finalValue, with isText passed through to
   * ConfigValidator.findCondition. A bound parameter resolves to its value, a literal resolves to
   * its string form, and a literal of the NULL type resolves to null.
   */
  private String resolveSingleValue(AbstractBlockState di, String finalValue, FieldSpec spec, boolean isText) throws Exception {
    Expression2 expr = ConfigValidator.findCondition(di.getCondition(), finalValue, isText);
    if (expr == null) {
      return (null);
    }

    // Is it a parameter?
    if (NameResolver2.isParameter(expr)) {
      Parameter p = ConfigValidator.findParameter(spec, ((FormulaValue2)expr).getName());
      if (p == null) {
        // This is a fatal error so we can just throw it.
        throw Messages.create("400", Messages.format("Parameter {0} was not found in the parameter collection.", new Object[] { ((FormulaValue2)expr).getName() }));
      }
      else {
        return p.getValue();
      }
    }

    // Get the actual value from the condition
    TypedValue val = expr.getValue();

    if (val.getType() == (ValueType.NULL)) {
      return null;
    }
    return val.asString((String) null);
  }

  /**
   * Searches the tree breadth-first through a Vector used as a queue and stops at the first
   * comparison on the column that uses IN, = or LIKE. An IN gives all of its list items, and = or
   * LIKE gives only the right side. Returns null if none matches.
   */
  private List<Expression2> findEqualValues(ExpressionPart clause, String finalValue) {
    // Once we find a condition with a matching column name, stop. We only
    // want the first matching right-side value.
    Vector vector = new Vector();
    vector.add(clause);
    List<Expression2> conds = new ArrayList<Expression2>();
    while (vector.size() > 0) {
      // Comparisons on other columns, and ones using other operators, are skipped here, unlike in
      // collectEqualityValues.
      Expression2 singleCondition = (Expression2) vector.remove(0);
      if (singleCondition instanceof ComparisonExpr) {
        ComparisonExpr comparisonCondition = (ComparisonExpr) singleCondition;
        // Does the column name match our finalValue string?
        if (comparisonCondition.getLeft() instanceof ColumnDef &&
            StringUtil.contains(finalValue, ((ColumnDef) comparisonCondition.getLeft()).getName(), true)) {
          if (comparisonCondition.getOperator() == CompareOperator.IN) {
            Expression2[] values = ((ListExpression) comparisonCondition.getRight()).getValues();
            for (int i = 0; i < values.length; i++) {
              conds.add(values[i]);
            }
            return conds;
          }
          else if (comparisonCondition.getOperator() == CompareOperator.EQUAL || comparisonCondition.getOperator() == CompareOperator.LIKE) {
            // If there is more than one AND condition here that matches, we
            // just take the first.
            conds.add(comparisonCondition.getRight());
            return (conds);
          }
        }
      }
      else if (singleCondition instanceof LogicalExpr) {
        LogicalExpr logicCondition = (LogicalExpr)singleCondition;
        vector.add(logicCondition.getLeft());
        vector.add(logicCondition.getRight());
      }
    }
    return null;
  }

  /**
   * Walks the tree breadth-first like findEqualValues but collects every matching value. For
   * example, Name = 'a' OR Name IN ('b','c') yields a, b and c.
   */
  private List<Expression2> collectEqualityValues(ExpressionPart clause, String finalValue) {
    // This can be of the form where t1.Name = 'abc' OR t1.Name = 'def', with every
    // condition matching the column.
    Vector vector = new Vector();
    vector.add(clause);
    List<Expression2> conds = new ArrayList<Expression2>();
    while (vector.size() > 0) {
      Expression2 singleCondition = (Expression2)vector.remove(0);
      if (singleCondition instanceof ComparisonExpr) {
        ComparisonExpr comparisonCondition = (ComparisonExpr)singleCondition;
        if (comparisonCondition.getLeft() instanceof ColumnDef &&
            StringUtil.contains(finalValue, ((ColumnDef) comparisonCondition.getLeft()).getName(), true)) {
          if (comparisonCondition.getOperator() == CompareOperator.IN) {
            Expression2[] values = ((ListExpression) comparisonCondition.getRight()).getValues();
            for (int i = 0; i < values.length; i++) {
              conds.add(values[i]);
            }
          }
          else if (comparisonCondition.getOperator() == CompareOperator.EQUAL || comparisonCondition.getOperator() == CompareOperator.LIKE) {
            conds.add(comparisonCondition.getRight());
          }
          else {
            // Any comparison that uses another operator, or that targets another column, makes the
            // whole result null. The OR set then cannot be narrowed to these values alone.
            return null;
          }
        }
        else {
          return null;
        }
      }
      else if (singleCondition instanceof LogicalExpr) {
        LogicalExpr logicCondition = (LogicalExpr)singleCondition;
        vector.add(logicCondition.getLeft());
        vector.add(logicCondition.getRight());
      }
      else {
        return null;
      }
    }
    return conds;
  }

  /**
   * Walks breadth-first and fails on the first logical node that uses a different operator. Leaf
   * expressions are ignored, so a single comparison, or a null clause, counts as using only oper.
   */
  private boolean onlyUsesOperator(ExpressionPart clause, LogicalOperator oper) {
    // Verify that the row expression only uses the given logical operator
    Vector vector = new Vector();
    vector.add(clause);
    while (vector.size() > 0) {
      Expression2 singleCondition = (Expression2)vector.remove(0);

      if (singleCondition instanceof LogicalExpr) {
        LogicalExpr logicalCondition = (LogicalExpr)singleCondition;
        if (logicalCondition.getOperator() != oper) {
          return false;
        }
        else {
          vector.add(logicalCondition.getLeft());
          vector.add(logicalCondition.getRight());
        }
      }
    }

    return true;
  }

  /** The names of the tables whose keys to list: the one named exactly, else those of the source passing the filter. */
  protected List<String> keyTables(ResultSource source, String catalog, String schema, ReferenceResult tableName) throws Exception {
    List<String> names = new ArrayList<String>();
    if (tableName.value != null) {
      names.add(tableName.value);
      return names;
    }
    TableInfo[] tables = source.getTables(catalog, schema, null, null);
    for (int i = 0; tables != null && i < tables.length; i++) {
      if (accepts(tableName, tables[i].getName())) {
        names.add(tables[i].getName());
      }
    }
    return names;
  }

  /** A row of this table from its values in column order. */
  protected AttributeReader toRow(Vector values) {
    // Values must follow column order, because columnIndex maps each lower-cased name to its
    // position in this vector.
    return new AttributeReader(new EntityContext("", new RowData(false, columnIndex, values, null)), true);
  }

  /** Whether the name passes the filter: the exact value when given, else the LIKE text when given. */
  protected boolean accepts(ReferenceResult filter, String name) {
    if (filter.value != null) {
      return StringUtil.equalsIgnoreCase(filter.value, name);
    }
    // With neither a value nor text there is no filter, so every name passes.
    return filter.text == null || StringUtil.matches(filter.text, name);
  }

  /**
   * Holds the exact filter value and the pattern text built by resolveReference and read by
   * accepts.
   */
  class ReferenceResult {
    public String value;
    public String text;
  }
}
