package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs tasks on a JDK executor and hands back futures that can be listened to. */
public final class TaskExecutorService {
  private final Executor executor;

  public TaskExecutorService(Executor executor) {
    this.executor = executor;
  }

  public ObservableFuture submit(Runnable task) {
    return FutureHelpers.submit(Executors.callable(task), executor);
  }
}
