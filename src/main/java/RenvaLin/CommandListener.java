/*
 * Callback interface of twelve methods that take string messages, and in some cases a status code,
 * an argument array, a progress flag or a key-value pair, for begin, commit, rollback, execute,
 * batch, status and log-level notices.
 */
package RenvaLin;

//Hook for command consumers.
public interface CommandListener {
  public void onBegin(String message);

  public void onCommit(String message);

  public void onExecute(String message, String message2, String message3, boolean progress);

  public void onRollback(String message);

  public void onStatus(int message, String message2);

  public void onArgs(String message, String[] parts);

  public void onWarning(String message);

  public void onInfo(String message);

  public void onDebug(String message);

  public void onMessage(String message, String message2);

  public void onBatch(String message, String message2, String message3, boolean progress);

  public void onPair(String key, String value);
}
