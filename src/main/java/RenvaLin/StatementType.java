package RenvaLin;

/**
 * The kinds of statements the SQL parser reads.
 */
public enum StatementType {
  SELECT,
  INSERT,
  UPDATE,
  DELETE,
  CREATE,
  DROP,
  ALTER,
  USE,
  CREATE_DATABASE,
  LOAD_FOLDER,
  MACRO,
  OTHER;

  /** The kind of the statement node. */
  public static StatementType of(Node node) {
    if (node instanceof StatementNode) {
      return ((StatementNode) node).getType();
    }
    if (node instanceof UseStatement) {
      return USE;
    }
    if (node instanceof CreateDatabaseStatement) {
      return CREATE_DATABASE;
    }
    if (node instanceof LoadFolderStatement) {
      return LOAD_FOLDER;
    }
    if (node instanceof MacroStatement) {
      return MACRO;
    }
    return OTHER;
  }
}
