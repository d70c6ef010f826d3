package RenvaLin;

/**
 * A node made of several statement blocks, such as the statements of a batch.
 */
class NodeList extends Node {
  private ColumnList<AbstractBlockState> blocks = new ColumnList<AbstractBlockState>();

  public NodeList() {
    super(null);
  }

  public ColumnList<AbstractBlockState> getBlocks() {
    return blocks;
  }

  public void addBlock(AbstractBlockState block) {
    blocks.add(block);
  }

  /** A copy holding the same blocks. */
  @Override
  public Object clone() {
    NodeList copy = (NodeList) super.clone();
    copy.blocks = new ColumnList<AbstractBlockState>(blocks);
    return copy;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < blocks.size(); i++) {
      sb.append(i == 0 ? "" : "; ").append(blocks.get(i));
    }
    return sb.toString();
  }
}
