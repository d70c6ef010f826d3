package RenvaLin;

/**
 * A handler of a task the provider runs in steps (a cache check): whether it is done, whether
 * steps failed, and the report of what it did.
 */
interface TaskHandler {
  boolean isDone();

  boolean hasErrors();

  String getReport() throws Exception;
}
