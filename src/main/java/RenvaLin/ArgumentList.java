package RenvaLin;

/**
 * A statement as the operations receive it (the request object "query"): the
 * parsed statement node and, for CREATE TABLE, the table it defines.
 */
public class ArgumentList {
  private final Node node;
  private final SheetDefinition targetDefinition;

  public ArgumentList(Node node) {
    this(node, null);
  }

  public ArgumentList(Node node, SheetDefinition targetDefinition) {
    this.node = node;
    this.targetDefinition = targetDefinition;
  }

  /** The root node of the statement. */
  public Node getNode() {
    return node;
  }

  /** The SELECT of the statement, or null when the statement is of another kind. */
  public AbstractBlockState getStatement() {
    return node instanceof AbstractBlockState ? (AbstractBlockState) node : null;
  }

  private static final java.util.Vector<Object> functionSets = new java.util.Vector<Object>();

  /** Registers a set of SQL functions (such as ExcelFunctions) that statements may call; each set once. */
  public static void register(Object functions) {
    synchronized (functionSets) {
      if (functions != null && !functionSets.contains(functions)) {
        functionSets.add(functions);
      }
    }
  }

  /** The registered function sets, in the order they were registered. */
  public static Object[] getFunctionSets() {
    synchronized (functionSets) {
      return functionSets.toArray();
    }
  }

  /** The table a CREATE TABLE statement defines, or null. */
  public SheetDefinition getTargetDefinition() {
    return targetDefinition;
  }
}
