package RenvaLin;

import java.util.List;

/**
 * Processor that rewrites the expressions of accepted nodes and collects
 * any exceptions raised while doing so.
 *
 */
final class ErrorCollectingProcessor
  extends AbstractSheetProcessor
{

  /**
   * @param p context
   * @param errors List containing a listing of the exceptions raised
   */
public ErrorCollectingProcessor(Context2 p,List<Exception> errors)
{
    super(NormalizationOption.PredictTrue,p,errors);

  }

  /**
   * Rewrites the expressions of the node. Any exception raised is added
   * to the errors.
   */
@Override
protected void handle(Node n) {
    try {
      AbstractBlockState t = (AbstractBlockState)n;
      this.rewrite(t);
    } catch (Exception e) {
      errors.add(e);
    }
  }

@Override
protected boolean accepts(Node n)
{
    return(isValidTable(n));
  }

private static AbstractBlockState rewrite(AbstractBlockState t)
    throws Exception
  {
    if (t instanceof SetOperation) {
  SetOperation coord = (SetOperation)t;
  rewrite(coord.getLeft());
  rewrite(coord.getRight());
  return(coord);
}
    Formula v = (Formula)t;
    ConditionFolder taf = new ConditionFolder();
    ExpressionPart infix = v.getCondition();
    if (infix != null) {
taf.setInput(infix);
infix = (ExpressionPart)taf.getOutput();
v.setCondition(infix);
    }
    infix = v.getHaving();
    if (infix != null) {
taf.setInput(infix);
infix = (ExpressionPart)taf.getOutput();
v.setHaving(infix);
    }
    return(v);
  }

}
