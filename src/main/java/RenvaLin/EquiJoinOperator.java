/*
 * Sheet processor for equi inner join normalization: each node passing the table check is walked,
 * cast to a block state, by a fresh EquiJoinNormalizer into the target.
 */
package RenvaLin;

import java.util.List;

final class EquiJoinOperator extends AbstractSheetProcessor
{
  public EquiJoinOperator(Context2 parent, List<Exception> errors)
  {
    super(
      NormalizationOption.EquiInnerJoin, parent, errors);
  }

  @Override
  protected void handle(Node node)
  {
    new EquiJoinNormalizer(null, this.errors).walk(
      (AbstractBlockState)node, this.target);
  }

  @Override
  protected boolean accepts(Node node)
  {
    return this.isValidTable(node);
  }
}
