package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of the connection that statements are run on one after another (the operations of a sync
 * block of an updategram): each statement's update count, or its error, is kept until read.
 */
public class ResourceTarget {
  private final ConnectionBase connection;
  private final String name;
  private final List<Integer> counts = new ArrayList<Integer>();
  private final List<Exception> errors = new ArrayList<Exception>();
  private List<Exception> read = new ArrayList<Exception>();

  public ResourceTarget(ConnectionBase connection, String name) {
    this.connection = connection;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** Runs the statement with the parameter values; options are the provider's (none here). */
  public void execute(String options, ArgumentList statement, FieldSpec parameters) {
    try {
      EvalRow result = new StatementFactory().create(connection.getEngine(), statement).execute(parameters);
      counts.add(Integer.valueOf(result.getUpdateCount()));
      errors.add(null);
      result.close();
    } catch (Exception e) {
      counts.add(Integer.valueOf(java.sql.Statement.EXECUTE_FAILED));
      errors.add(e);
    }
  }

  /** The update counts of the statements run since the counts were last read; getError gives their errors. */
  public int[] getUpdateCounts() {
    int[] out = new int[counts.size()];
    for (int i = 0; i < out.length; i++) {
      out[i] = counts.get(i).intValue();
    }
    counts.clear();
    read = new ArrayList<Exception>(errors);
    errors.clear();
    return out;
  }

  /** The error of the i-th statement of the counts last read, or null when it ran. */
  public Exception getError(int index) {
    return index >= 0 && index < read.size() ? read.get(index) : null;
  }
}
