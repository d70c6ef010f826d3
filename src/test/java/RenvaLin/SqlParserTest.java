package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The SQL parser (ArgumentList.parse): statements into their nodes, the precedence of
 * operators, parameters, the names of this driver's tables, and syntax errors.
 */
class SqlParserTest {

  @Test
  void selectParsesIntoItsParts() throws Exception {
    ArgumentList args = ArgumentList.parse(
        "SELECT name, qty * 2 AS twice FROM Sheet1 WHERE qty > 1 AND name LIKE 'a%' ORDER BY qty DESC LIMIT 2");
    assertEquals(StatementType.SELECT, args.getType());
    Formula select = (Formula) args.getStatement();
    assertEquals("Sheet1", select.getTableName().getTable());
    assertEquals(2, select.getColumns().size());
    assertTrue(select.getColumns().get(0) instanceof ColumnDef);
    Column twice = select.getColumns().get(1);
    assertEquals("twice", twice.getAlias());
    assertTrue(((ExpressionColumn) twice).getExpression() instanceof ArithmeticExpression);

    LogicalExpr where = (LogicalExpr) select.getCondition();
    assertEquals(LogicalOperator.And, where.getOperator());
    assertEquals(CompareOperator.BIGGER, ((ComparisonExpr) where.getLeft()).getOperator());
    assertEquals(CompareOperator.LIKE, ((ComparisonExpr) where.getRight()).getOperator());
    OrderItem order = (OrderItem) select.getOrderBy().get(0);
    assertTrue(order.isDescending());
    assertEquals(2, select.getLimit());
    assertEquals(-1, select.getOffset());
    assertEquals("SELECT name, qty * 2 AS twice FROM [Sheet1] WHERE (qty > 1 AND name LIKE 'a%') ORDER BY qty DESC LIMIT 2",
        args.toString());
  }

  @Test
  void topOffsetAndTheirOtherForms() throws Exception {
    Formula top = (Formula) ArgumentList.parse("SELECT DISTINCT TOP 5 * FROM t").getNode();
    assertEquals(5, top.getLimit());
    assertTrue(top.isDistinct());
    assertTrue(top.isSelectAll());
    Formula mysql = (Formula) ArgumentList.parse("SELECT * FROM t LIMIT 5, 10").getNode();
    assertEquals(10, mysql.getLimit());
    assertEquals(5, mysql.getOffset());
    Formula fetch = (Formula) ArgumentList.parse("SELECT a FROM t ORDER BY a OFFSET 3 ROWS FETCH NEXT 4 ROWS ONLY").getNode();
    assertEquals(4, fetch.getLimit());
    assertEquals(3, fetch.getOffset());
  }

  @Test
  void tableNamesOfTheDriver() throws Exception {
    assertEquals("Sheet1#A1:B9", ArgumentList.parse("SELECT * FROM Sheet1#A1:B9").getNode().getTableName().getTable());
    assertEquals("Sheet 1$", ArgumentList.parse("SELECT * FROM 'Sheet 1$'").getNode().getTableName().getTable());
    assertEquals("Sheet 1#A1:C5", ArgumentList.parse("SELECT * FROM [Sheet 1]#A1:C5").getNode().getTableName().getTable());
    assertEquals("My Sheet", ArgumentList.parse("SELECT * FROM \"My Sheet\"").getNode().getTableName().getTable());
    QualifiedName full = ArgumentList.parse("SELECT s.a FROM CData.Excel.`Sheet1` AS s").getNode().getTableName();
    assertEquals("CData", full.getCatalog());
    assertEquals("Excel", full.getSchema());
    assertEquals("Sheet1", full.getTable());
    assertEquals("s", full.getAlias());
    // the text reads back to the same name
    assertEquals("[Sheet 1#A1:C5]", ArgumentList.parse("SELECT * FROM [Sheet 1]#A1:C5").getNode().getTableName().toString());
  }

  @Test
  void precedence() throws Exception {
    assertEquals("(a = 1 OR (b = 2 AND NOT c <> 3))", where("a = 1 OR b = 2 AND NOT c <> 3"));
    ArithmeticExpression sum = (ArithmeticExpression) value("1 + 2 * 3");
    assertEquals(ArithmeticOperator.PLUS, sum.getOperator());
    assertEquals(ArithmeticOperator.MULTIPLY, ((ArithmeticExpression) sum.getRight()).getOperator());
    assertEquals("(1 + 2) * 3", value("(1 + 2) * 3").toString());
    assertEquals("a - (b - c)", value("a - (b - c)").toString());
    assertEquals("a - b - c", value("(a - b) - c").toString());
    assertEquals("a || 'x' || b", value("a || 'x' || b").toString());
    assertEquals("-(b + c)", value("-(b + c)").toString());
    assertEquals(Integer.valueOf(-3).longValue(), ((Number) value("-3").getValue().getValue()).longValue());
    assertEquals("NEGATE", ((FunctionCall) value("-a")).getName());
  }

  @Test
  void predicates() throws Exception {
    ComparisonExpr in = (ComparisonExpr) ArgumentList.parse("SELECT * FROM t WHERE a NOT IN (1, 'x')").getNode().getCondition();
    assertEquals(CompareOperator.NOT_IN, in.getOperator());
    assertEquals(2, ((ListExpression) in.getRight()).getValues().length);
    assertEquals("b IS NOT NULL", where("b IS NOT NULL"));
    assertEquals("c NOT LIKE '%z'", where("c NOT LIKE '%z'"));
    BetweenExpr between = (BetweenExpr) ArgumentList.parse("SELECT * FROM t WHERE d NOT BETWEEN -2 AND 5").getNode().getCondition();
    assertTrue(between.isNot());
    assertEquals("d NOT BETWEEN -2 AND 5", between.toString());
    assertEquals("s = 'it''s'", where("s = 'it''s'"));
    assertEquals("x = TRUE", where("x = true"));
    assertEquals("CASE WHEN a = 1 THEN 'one' ELSE 'many' END", value("CASE WHEN a = 1 THEN 'one' ELSE 'many' END").toString());
    assertEquals("CAST(qty AS VARCHAR(10))", value("CAST(qty AS VARCHAR(10))").toString());
    assertEquals("COUNT(*)", value("COUNT(*)").toString());
    assertEquals("UCASE(name)", value("{fn UCASE(name)}").toString());
  }

  @Test
  void parametersAreNumberedAndBound() throws Exception {
    ArgumentList args = ArgumentList.parse("UPDATE Sheet1 SET qty = ?, name = @name WHERE RowId = ?");
    ColumnList<FormulaValue2> params = args.getParameters();
    assertEquals(3, params.size());
    assertEquals(1, params.get(0).getIndex());
    assertEquals("@name", params.get(1).getName());
    assertEquals(2, params.get(2).getIndex());

    ArgumentList bound = (ArgumentList) args.clone();
    bound.getParameters().get(0).bind(new TypedValue(ValueType.NUMBER, 7));
    bound.getParameters().get(1).bind(new TypedValue(ValueType.STRING, "O'Neil"));
    bound.getParameters().get(2).bind(new TypedValue(ValueType.NUMBER, 3));
    assertEquals("UPDATE [Sheet1] SET qty = 7, name = 'O''Neil' WHERE RowId = 3", bound.toString());
    assertEquals("UPDATE [Sheet1] SET qty = ?, name = @name WHERE RowId = ?", args.toString());
    assertEquals("3", ConfigValidator.findCondition(bound.getNode().getCondition(), "RowId", true).getValue().asString(null));
  }

  @Test
  void writeStatements() throws Exception {
    ArgumentList insert = ArgumentList.parse("INSERT INTO Sheet1 (name, qty) VALUES ('a', 1), ('b', DEFAULT)");
    assertEquals(StatementType.INSERT, insert.getType());
    ColumnList<Column> cols = insert.getNode().getColumns();
    assertEquals("name", cols.get(0).getName());
    assertEquals("a", cols.get(0).getValue().getValue());
    assertEquals(2, ((InsertStatement) insert.getNode()).getRows().size());
    assertTrue(((InsertStatement) insert.getNode()).getRows().get(1).get(1).isDefault());

    ArgumentList delete = ArgumentList.parse("DELETE FROM Sheet1 WHERE RowId = 3");
    assertEquals(StatementType.DELETE, delete.getType());
    assertEquals("SELECT * FROM [Sheet1] WHERE RowId = 3", ConfigValidator.toSql(delete.getNode()));

    ArgumentList create = ArgumentList.parse(
        "CREATE TABLE IF NOT EXISTS NewSheet (id INTEGER PRIMARY KEY, name VARCHAR(255) NOT NULL, price DECIMAL(10,2))");
    SheetDefinition def = create.getTargetDefinition();
    assertEquals("NewSheet", def.getSheetName());
    assertTrue(def.isIfNotExists());
    assertEquals(3, def.getColumns().size());
    assertEquals("VARCHAR", def.getColumns().get(1).dataType);

    ArgumentList drop = ArgumentList.parse("DROP TABLE [Old Sheet]");
    assertEquals(StatementType.DROP, drop.getType());
    assertEquals("Old Sheet", drop.getNode().getTableName().getTable());
  }

  @Test
  void statementsOfTheEngineFiles() throws Exception {
    assertEquals("mydb", ((UseStatement) ArgumentList.parse("USE mydb").getNode()).getDatabaseName());
    CreateDatabaseStatement db = (CreateDatabaseStatement) ArgumentList.parse("CREATE DATABASE IF NOT EXISTS db2 DRIVER = 'x'").getNode();
    assertEquals("db2", db.getName());
    assertEquals("DRIVER", db.getOption(0).key);
    LoadFolderStatement load = (LoadFolderStatement) ArgumentList.parse(
        "LOAD FOLDER INTO t WITH (Folder = '/tmp', OnModified = 'APPEND')").getNode();
    assertEquals(2, load.getOptions().size());
    assertEquals("t", load.getTableName().getTable());
    for (String macro : new String[] { "LOCK TABLES t WRITE", "COMMIT;", "ROLLBACK", "BEGIN TRANSACTION", "END" }) {
      assertEquals(StatementType.MACRO, ArgumentList.parse(macro).getType(), macro);
    }
    Formula identity = (Formula) ArgumentList.parse("SELECT SCOPE_IDENTITY()").getNode();
    assertEquals("SCOPE_IDENTITY", IdentityFunctions.findIdentityColumn(identity));
  }

  @Test
  void syntaxErrorsNameTheProblemAndPosition() {
    ProviderException e = assertThrows(ProviderException.class, () -> ArgumentList.parse("SELECT a, FROM t"));
    assertEquals("Expected an expression but found FROM at position 10.", e.getMessage());
    e = assertThrows(ProviderException.class, () -> ArgumentList.parse("SELECT a FROM t WHERE"));
    assertTrue(e.getMessage().contains("the end of the statement at position 21"), e.getMessage());
    e = assertThrows(ProviderException.class, () -> ArgumentList.parse("SELECT a FROM t x y"));
    assertEquals("Syntax error: unexpected y at position 18.", e.getMessage());
    e = assertThrows(ProviderException.class, () -> ArgumentList.parse("INSERT INTO t (a, b) VALUES (1)"));
    assertTrue(e.getMessage().contains("names 2 columns but gives 1 values"), e.getMessage());
    e = assertThrows(ProviderException.class, () -> ArgumentList.parse("SELECT * FROM t WHERE a = 'x"));
    assertTrue(e.getMessage().startsWith("Unclosed quote"), e.getMessage());
  }

  private static String where(String condition) throws Exception {
    return ArgumentList.parse("SELECT * FROM t WHERE " + condition).getNode().getCondition().toString();
  }

  private static Expression2 value(String expression) throws Exception {
    Column c = ArgumentList.parse("SELECT " + expression + " FROM t").getNode().getColumns().get(0);
    return c instanceof ExpressionColumn ? ((ExpressionColumn) c).getExpression() : (Expression2) c;
  }
}
