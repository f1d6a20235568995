/*
 * Runs the migration receiver's boot tasks, but only while the user is unlocked; otherwise it does
 * nothing. The receiver's fields must already be injected.
 */
package unnamed;

import com.google.intelligence.sense.migration.broadcast.SystemBroadcastReceiver;

/** Runs the boot tasks once the user is unlocked. */
public final class BootCompletedTask implements Runnable {
  private final SystemBroadcastReceiver receiver;

  public BootCompletedTask(SystemBroadcastReceiver receiver) {
    this.receiver = receiver;
  }

  @Override
  public void run() {
    if (receiver.userManager.isUserUnlocked()) {
      receiver.taskRunner.runBootTasks(receiver.context);
    }
  }
}
