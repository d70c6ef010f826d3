package RenvaLin;

/**
 * A defined name of the workbook as a formula value. A name read from the workbook keeps its formula text
 * and is parsed on first use; a name made from a parsed formula (a chart reference) holds it at once.
 * scope is the index (as text) of the sheet a local name belongs to, or "" for a workbook name.
 */
public class NamedRef extends FormulaValue {
    private String name;
    private FormulaValue expression;
    private String text;
    private String scope;

    public NamedRef(String name, FormulaValue expression, SpreadSheet context) {
        this(name, expression, context, null, "");
    }

    public NamedRef(String name, FormulaValue expression, SpreadSheet context, String text, String scope) {
        super(context);
        this.name = name;
        this.expression = expression;
        this.text = text;
        this.scope = scope == null ? "" : scope;
    }

    public String getName() {
        return name;
    }

    /** The formula text the name was defined with. */
    public String getText() {
        if (text == null && expression != null && expression != FormulaValue.DEFAULT_VALUE && expression != FormulaValue.EMPTY_VALUE)
            return expression.getText(0, 0, 0);
        return text == null ? "" : text;
    }

    public String getScope() {
        return scope;
    }

    /** The parsed formula of the name; DEFAULT_VALUE when its text cannot be parsed. */
    public FormulaValue getExpression() {
        if (expression == FormulaValue.EMPTY_VALUE && !StringUtil.isEmpty(text)) {
            String body = text.startsWith("=") ? text.substring(1) : text;
            try {
                expression = context.evaluateFormula(body, ExcelUtils.parseIntOrDefault(scope, 0));
            } catch (Exception ex) {
                expression = FormulaValue.DEFAULT_VALUE;
            }
        }
        return expression;
    }

    public void setExpression(FormulaValue expression) {
        this.expression = expression;
    }

    /** The value the name refers to (a cell or range reference for references). */
    public FormulaValue getTarget() {
        return getExpression();
    }

    public Object evaluate(int row, int col, int book) {
        FormulaValue value = getExpression();
        if (value == null || value == FormulaValue.DEFAULT_VALUE || value == FormulaValue.EMPTY_VALUE)
            return ErrorValues.NAME_ERROR;
        return value.evaluate(row, col, book);
    }

    /** The name as it is written in a formula: qualified by its sheet when it is local to another sheet. */
    public String getText(int row, int col, int book) {
        if (scope.length() == 0)
            return name;
        int sheet = ExcelUtils.parseIntOrDefault(scope, -1);
        if (sheet == book)
            return name;
        String sheetName = context.context.getSheetName(sheet);
        if (StringUtil.isEmpty(sheetName))
            return name;
        return (SpreadsheetUtils.isValidName(sheetName) ? sheetName : "'" + sheetName.replace("'", "''") + "'") + "!" + name;
    }

    protected Object clone() throws CloneNotSupportedException {
        return new NamedRef(name, expression, context, text, scope);
    }
}
