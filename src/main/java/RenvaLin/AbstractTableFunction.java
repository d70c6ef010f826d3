/*
 * Table-valued function base that passes evaluator building to a subclass's createEvaluator. It
 * accepts any number of arguments and outputs and offers itself as its only overload. getName
 * returns null here, while the name given to either constructor goes to TableFunctionBase.
 */
package RenvaLin;

public abstract class AbstractTableFunction extends TableFunctionBase implements TableValuedFunction {
  protected abstract Evaluator createEvaluator(CellRowList leftContext) throws Exception;

  @Override
  protected Evaluator buildEvaluator(CellRowList leftContext) throws Exception {
    return createEvaluator(leftContext);
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public int getMaxArgumentCount() {
    return Integer.MAX_VALUE;
  }

  @Override
  public int getMaxOutputCount() {
    return Integer.MAX_VALUE;
  }

  @Override
  public FunctionDefinition[] getOverloads() {
    return new FunctionDefinition[]{this};
  }

  protected AbstractTableFunction(String name, FunctionDefinition type) {
    super(name, type);
  }

  protected AbstractTableFunction(String name, TableNode node) {
    super(name, node);
  }
}
