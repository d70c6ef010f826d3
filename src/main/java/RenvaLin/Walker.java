package RenvaLin;

import java.util.List;

/**
 * Walks the queries of a statement: a subclass visits one query (a SELECT, or the queries of a
 * UNION) and hands the queries nested in it to a ColumnVisitor, which brings each back to visit.
 * The errors met go to the list shared with the walker's caller.
 */
abstract class Walker {
  protected final Walker parent;
  protected final List<Exception> errors;

  protected Walker(Walker parent, List<Exception> errors) {
    this.parent = parent;
    this.errors = errors;
  }

  /** Visits a query of the statement. */
  public abstract void visit(Node node, Context2 context) throws Exception;

  /** The walker this one works for, or null. */
  public Walker getParent() {
    return parent;
  }

  /** Walks the statement; an error it fails with goes to the list. */
  public void walk(Node node, Context2 context) {
    try {
      visit(node, context);
    } catch (Exception e) {
      errors.add(e);
    }
  }
}
