/*
 * Walks query blocks and simplifies them. Nodes that are not AbstractBlockState are ignored, and a
 * set operation is handled by visiting both of its sides. Every other block goes to ColumnVisitor
 * first. A block that reads a real table then has its constant aggregates folded. A dual query, or
 * one whose source is named NO_TABLE_QUERY_TABLE, has its table, operands, condition, having,
 * grouping and ordering cleared instead.
 */
package RenvaLin;

import java.util.List;

class TableQueryRewriter extends Walker {
    public TableQueryRewriter(Walker parent, List<Exception> result) {
        super(parent, result);
    }

    @Override
    public void visit(Node node, Context2 context) throws Exception {
        if (!(node instanceof AbstractBlockState)) {
            return;
        }
        if (node instanceof SetOperation) {
            visit(((SetOperation) node).getLeft(), context);
            visit(((SetOperation) node).getRight(), context);
        } else {
            // Any block that is not a set operation must be a Formula, or this cast throws.
            Formula formula = (Formula) node;
            // Columns are visited before any rewriting, so ColumnVisitor sees the aggregates as
            // written.
            formula.accept(new ColumnVisitor(this, errors, context));
            if (!StatementFactory.isDual(formula) && !StringUtil.equalsIgnoreCase("NO_TABLE_QUERY_TABLE", formula.getSourceName())) {
                ColumnList columns = formula.getColumns();

                // Aggregates over a single constant are replaced by the constant itself
                for (int i = 0; i < columns.size(); ++i) {
                    Column column = (Column) columns.get(i);
                    if (column instanceof FunctionCall) {
                        FunctionCall qc = (FunctionCall) column;
                        String name = qc.getName();
                        boolean process = false;
                        // SUM, and COUNT or COUNT_BIG over anything but DISTINCT of a constant,
                        // are flagged to stay as written. E.g. SUM(5) and COUNT(5) are kept, since
                        // their results depend on how many rows match.
                        if (StringUtil.equalsIgnoreCase("SUM", StringUtil.normalize(name))) {
                            process = true;
                        }

                        if (StringUtil.equalsIgnoreCase("COUNT", StringUtil.normalize(name)) || StringUtil.equalsIgnoreCase("COUNT_BIG", StringUtil.normalize(name))) {
                            Expression2 expr = (Expression2) qc.getArguments().get(0);
                            if (expr instanceof FunctionCall) {
                                FunctionCall fc = (FunctionCall) expr;
                                // COUNT(DISTINCT 5) becomes the literal 1 under the same alias.
                                // The DISTINCT name is compared without normalizing.
                                if (StringUtil.equalsIgnoreCase("DISTINCT", fc.getName()) && fc.getArguments().get(0) instanceof FormulaValue2) {
                                    Literal fv = new Literal(ValueType.NUMBER, "1");
                                    columns.set(i, new SelectColumn(new FormulaValue2(fv), qc.getAlias()));
                                    continue;
                                }
                            }

                            process = true;
                        }

                        // Any other aggregate whose first argument is a constant is replaced by
                        // that constant; e.g. F(5) AS m becomes 5 AS m.
                        if (!process && SqlNameRules.isAggregateFunction(name) && qc.getArguments().get(0) instanceof FormulaValue2) {
                            columns.set(i, new SelectColumn((FormulaValue2) qc.getArguments().get(0), qc.getAlias()));
                        }
                    }
                }

            } else {
                // A query without a table keeps none of its clauses
                formula.setTableName((QualifiedName) null);
                formula.setOperands(new ColumnList<QualifiedName>());
                formula.setCondition((Expression2) null);
                formula.setCondition((Expression2) null);
                formula.setHaving((ExpressionPart) null);
                formula.setGroupBy(null);
                formula.setOrderBy(null);
            }
        }
    }
}
