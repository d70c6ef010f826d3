package RenvaLin;

/** A piece of work a TaskPool runs on one of its threads. */
public interface PoolTask {
  void run(TaskContext context) throws Exception;

  String getTaskName();
}
