package RenvaLin;

/**
 * The session a task handler works in: the connection and the name of the task.
 */
interface HandlerSession {
  ConnectionBase getConnection();

  String getName();
}
