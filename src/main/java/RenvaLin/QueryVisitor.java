package RenvaLin;

/**
 * Visits the nodes of a statement; a visitor overrides what it looks at.
 */
public abstract class QueryVisitor {
  public void visitNode(Node node) throws Exception {
  }
}
