package unnamed;

import android.content.Context;

import java.util.List;
import java.util.function.Consumer;

/** Runs the tasks that the app registers for boot. */
public final class TaskRunner {
  private final List<Consumer<Context>> bootTasks;

  public TaskRunner(List<Consumer<Context>> bootTasks) {
    this.bootTasks = bootTasks;
  }

  public void runBootTasks(Context context) {
    for (Consumer<Context> task : bootTasks) {
      task.accept(context);
    }
  }
}
