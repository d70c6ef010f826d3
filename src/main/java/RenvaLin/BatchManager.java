package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of statements run one after another on the provider's source: add() each statement with
 * its parameter values, executeBatch() runs them and gives the update count of each; one that fails
 * gives Statement.EXECUTE_FAILED and its error (getException), and the rest still run.
 */
public class BatchManager {
  private final ConnectionBase connection;
  private final Node statement;
  private final List<ArgumentList> statements = new ArrayList<ArgumentList>();
  private final List<FieldSpec> values = new ArrayList<FieldSpec>();
  private Exception[] errors = new Exception[0];

  /** A batch on the connection for the rows of the statement. */
  public BatchManager(ConnectionBase connection, Node statement) {
    this.connection = connection;
    this.statement = statement;
  }

  /** The statement the batch runs the rows of. */
  public Node getStatement() {
    return statement;
  }

  /** Adds the statement with its parameter values (copied: the caller may reuse them); options are the provider's. */
  public void add(Object options, ArgumentList args, FieldSpec fields) {
    FieldSpec copy = new FieldSpec();
    if (fields != null) {
      copy.addAll(fields);
    }
    statements.add(args);
    values.add(copy);
  }

  public int[] executeBatch() throws Exception {
    ResultSource source = connection.getEngine().getResultSource();
    int[] counts = new int[statements.size()];
    errors = new Exception[statements.size()];
    for (int i = 0; i < counts.length; i++) {
      try {
        ArgumentList args = (ArgumentList) statements.get(i).clone();
        ParameterBinder.bind(args, values.get(i), null);
        EvalRow result = source.execute(source.prepare(new Selector(args, Selector.QUERY)), values.get(i), 0);
        counts[i] = result.getUpdateCount();
        result.close();
      } catch (Exception e) {
        errors[i] = e;
        counts[i] = java.sql.Statement.EXECUTE_FAILED;
      }
    }
    return counts;
  }

  /** The error of the i-th statement of the last executeBatch(), or null when it ran. */
  public Exception getException(int i) {
    return i >= 0 && i < errors.length ? errors[i] : null;
  }

  public void close() {
    statements.clear();
    values.clear();
  }
}
