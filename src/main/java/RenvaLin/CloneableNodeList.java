package RenvaLin;

/**
 * Node list that copies its nodes during a clone.
 */
class CloneableNodeList extends NodeList {

  private int depth;

  /**
   * Constructs an empty node list with the given depth.
   *
   * @param depth the depth
   */
  public CloneableNodeList(int depth) {
    this.depth = depth;
  }

  /**
   * Clones and returns this node list.
   *
   * @return a cloned version of this node list
   */
  @Override
  public Object clone() {
    // The copy keeps this list's depth and gets a clone of each block, in the same order, before
    // copyFrom runs.
    CloneableNodeList nodeList = new CloneableNodeList(depth);
    for (AbstractBlockState node : getBlocks()) {
      nodeList.addBlock((AbstractBlockState)node.clone());
    }
    nodeList.copyFrom(this);
    return nodeList;
  }

  /**
   * Returns the depth of this list.
   *
   * @return the depth of this list
   */
  public int getDepth() {
    return depth;
  }
}
