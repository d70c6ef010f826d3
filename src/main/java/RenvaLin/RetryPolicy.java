package RenvaLin;

/**
 * How often and how soon a failed storage call is tried again: the connection properties
 * MaximumRequestRetries (attempts, 4 by default) and RetryWaitTime (the first wait, in
 * seconds; 2 by default, then doubling).
 */
public class RetryPolicy {

  public static int getMaxAttempts(ConnectionBase connection) {
    return Math.max(1, connection.getInt("MaximumRequestRetries", 4));
  }

  /** The first wait in milliseconds. */
  public static int getDelay(ConnectionBase connection) {
    return Math.max(0, connection.getInt("RetryWaitTime", 2)) * 1000;
  }
}
