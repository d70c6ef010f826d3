package RenvaLin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a fixed number of threads and tells the listener of each: onProgress when it
 * starts, then onSuccess or onFailure. The listener hears onStart before the first task,
 * onFinish when the pool is shut down, and onCancel when it is cancelled.
 */
public class TaskPool {
  private final TaskListener listener;
  private final ExecutorService threads;
  private final TaskContext context = new TaskContext("TaskPool");
  private final AtomicInteger submitted = new AtomicInteger();

  public TaskPool(TaskListener listener, int threadCount) {
    this.listener = listener;
    this.threads = Executors.newFixedThreadPool(Math.max(1, threadCount), r -> {
      Thread t = new Thread(r, "TaskPool");
      t.setDaemon(true);
      return t;
    });
  }

  public TaskContext getContext() {
    return context;
  }

  public void submit(PoolTask task) {
    if (submitted.getAndIncrement() == 0) {
      listener.onStart(context);
    }
    threads.execute(() -> {
      try {
        if (context.isCancelled()) {
          throw new AbortException("The task " + task.getTaskName() + " was cancelled.");
        }
        listener.onProgress(context, task);
        task.run(context);
        listener.onSuccess(context, task);
      } catch (Exception e) {
        listener.onFailure(context, task, e);
      }
    });
  }

  /** Stops the tasks that have not started. */
  public void cancel() {
    context.cancel();
    listener.onCancel(context);
  }

  public void shutdown() {
    threads.shutdown();
    Thread waiter = new Thread(() -> {
      try {
        threads.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      listener.onFinish(context);
    }, "TaskPool");
    waiter.setDaemon(true);
    waiter.start();
  }
}
