package RenvaLin;

import java.util.Hashtable;

/**
 * The context SQL expressions are evaluated in for one statement: it compiles the function calls of
 * the statement, converts values and holds the statement's constants and the resources to release
 * when it closes.
 */
abstract class EvalContext implements EvalContext2 {
  private final Converter converter = new Converter();

  /** Objects kept for the statement; ThrowingAction entries are run on close by FormulaContext. */
  protected Hashtable<String, Object> resources = new Hashtable<String, Object>();

  /** Date and time constants (CURRENT_DATE, ...), filled on first use. */
  protected Hashtable<String, Object> constants;

  /** Whether date-time strings from the source are accepted for date columns. */
  protected boolean acceptDateTimeString;

  /** The function definition a function call of the statement runs. */
  public abstract FunctionDefinition compile(QueryContext call) throws Exception;

  /** The connection the statement runs on. */
  public abstract ConnectionBase getDatabase();

  @Override
  public Converter getConverter() {
    return converter;
  }

  /** What type resolution needs to know of the source (null when nothing). */
  public Object getSheetInfo() {
    return null;
  }

  public Hashtable<String, Object> getConstants() {
    if (constants == null) {
      constants = new Hashtable<String, Object>();
    }
    return constants;
  }

  public boolean isAcceptDateTimeString() {
    return acceptDateTimeString;
  }

  /** The resolver of function names, null when the statement has none of its own. */
  public FunctionResolver getFunctionResolver() {
    return null;
  }

  /** Releases the statement's resources. */
  public void close() {
    resources.clear();
  }
}
