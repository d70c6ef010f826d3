/*
 * Runs a subquery as a table function. initialize turns the arguments into SELECT text over #DUMMY
 * followed by a SQL tail. readRows and executeQuery each parse that text, replace its select list
 * with the current argument values as literals, bind it against the connection and run it for the
 * stored input row. readRows yields only column metadata, while executeQuery returns the open
 * result that getColumn reads one value at a time. initialize must run first, since it sets
 * selectSql, columnCount and argumentCount.
 */
package RenvaLin;

public class CrossApplyFunction extends TableFunction {
    public static String TABLE_VALUE_NAME = "CA_TABLEVALUE";
    public static String ERROR_MESSAGE = "Cross apply function error";
    private String selectSql;
    private ResultSource queryExecutor;
    private FieldSpec inputRow;
    private int argumentCount;
    private int columnCount;
    private Capabilities sqlConnection;
    private Context callContext;

    public CrossApplyFunction(String name, FunctionArgument descriptor, Context context) throws Exception {
        super(name, descriptor);
        sqlConnection = context.getConnection();
        callContext = context;
        queryExecutor = new QueryExecutor2(sqlConnection, new ExecutionHandler());
    }

    /**
     * Fails with the generic ERROR_MESSAGE exception when index is past the last argument or that
     * argument is not an evaluator.
     */
    private Evaluator getArgument(int index) throws Exception {
        if (this.size() <= index) {
            throw new Exception(ERROR_MESSAGE);
        }
        FunctionArgument descriptor = this.get(index);
        if (!descriptor.isEvaluator()) {
            throw new Exception(ERROR_MESSAGE);
        }
        return (Evaluator) descriptor;
    }

    /**
     * Re-evaluates the arguments on each call. The values follow the counts and column texts: with
     * 2 columns, index 3 holds the argument count and the values start at 4, which is i +
     * columnCount + 2.
     */
    private Row buildQueryPlan() throws Exception {
        ResultRowList provider = this.evaluateArguments(null);
        Evaluator arguments[] = new Evaluator[this.argumentCount];
        for (int i = 0; i < this.argumentCount; i++) {
            arguments[i] = provider.getRow(i + this.columnCount + 2);
        }
        ArgumentList select = ArgumentList.parse(this.selectSql);
        if (arguments != null) {
            // The parsed select list is emptied and rebuilt with one typed literal per argument
            // value.
            ColumnList columns = select.getStatement().getColumns();
            columns.clear();
            for (int i = 0; i < arguments.length; ++i) {
                Evaluator data = arguments[i];
                Object paramValue = data.getValue();
                columns.add(new SelectColumn(new FormulaValue2(new Literal(data.getType(), paramValue, null))));
            }
        }
        VariableMap varmaps = VariableMap.create(VariableMap.DEFAULT);
        ParameterBinder.bind(select, this.sqlConnection, new AliasMap(this.sqlConnection.getAliases()), varmaps);
        return this.queryExecutor.prepare(new Selector(select, 1));
    }

    /**
     * Arguments are laid out as column count N, N column texts, argument count M, M argument
     * values, then the SQL tail; e.g. N=2, M=1 puts the counts at 0 and 3, the value at 4 and the
     * tail at 5.
     */
    @Override
    protected void initialize(Context context) throws Exception {
        this.inputRow = context.getInputRow();
        int index = 0;
        Evaluator col = this.getArgument(index);
        this.columnCount = ((Integer) col.getValue()).intValue();
        index += this.columnCount + 1;
        col = this.getArgument(index);
        this.argumentCount = ((Integer) col.getValue()).intValue();
        index += this.argumentCount + 1;
        col = this.getArgument(index);
        String remainingSql = (String) col.getValue();
        StringBuilder sqlBuilder = new StringBuilder("SELECT ");
        for (int i = 0; i < this.columnCount; ++i) {
            if (i > 0) {
                sqlBuilder.append(",");
            }
            col = this.getArgument(i + 1);
            sqlBuilder.append((String) col.getValue());
        }
        // The tail is appended with no separator, so a non-empty tail must begin with its own
        // space.
        sqlBuilder.append(" FROM ").append("#DUMMY");
        sqlBuilder.append(remainingSql);
        this.selectSql = sqlBuilder.toString();
    }

    /**
     * Runs the plan only to read its columns and relabels each one with the statement's table
     * name. The result is closed in every case, and a null result or null column list gives an
     * empty array.
     */
    @Override
    protected ColumnInfo[] readRows() throws Exception {
        Row select = this.buildQueryPlan();
        String targetName = select.getStatement().getStatement().getTableName().getTable();
        EvalRow provider = this.queryExecutor.execute(select, this.inputRow, 2);
        if (provider == null) {
            return new ColumnInfo[0];
        }
        try {
            ColumnInfo[] original = provider.getColumns();
            if (original == null) {
                return new ColumnInfo[0];
            } else {
                ColumnInfo[] result = new ColumnInfo[original.length];
                for (int i = 0; i < original.length; ++i) {
                    ColumnInfo x = original[i];
                    result[i] = ColumnFactory.create(x.getName(), targetName, targetName, x.getPrecision(),
                            x.getScale(), x);
                }
                return result;
            }
        } finally {
            provider.close();
        }
    }

    /**
     * Builds a fresh plan on each call and returns the result unclosed.
     */
    @Override
    protected EvalRow executeQuery(CellRowList cellRowList) throws Exception {
        Row select = this.buildQueryPlan();
        return this.queryExecutor.execute(select, this.inputRow, 0);
    }

    /**
     * Uses the column's declared type both to fetch the value and to type the constant, which is
     * formatted with the context's format.
     */
    @Override
    protected Evaluator getColumn(EvalRow rs, int index) throws Exception {
        int dataType = rs.getColumns()[index].getType();
        Object value = rs.getValue(index, dataType);
        return new ConstantValue2(value, dataType, this.callContext.getFormat());
    }
}
