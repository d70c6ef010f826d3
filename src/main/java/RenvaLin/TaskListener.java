package RenvaLin;

/** Hears of the work of a TaskPool: its start and end, and the outcome of each task. */
public interface TaskListener {
  void onStart(TaskContext context);

  void onCancel(TaskContext context);

  void onFinish(TaskContext context);

  void onProgress(TaskContext context, PoolTask task);

  void onSuccess(TaskContext context, PoolTask task);

  void onFailure(TaskContext context, PoolTask task, Exception error);
}
