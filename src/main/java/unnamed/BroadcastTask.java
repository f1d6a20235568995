/*
 * Runs each action the component injected into the common receiver, in the set's iteration order.
 * The injected set starts the boot migration.
 */
package unnamed;

import com.google.intelligence.sense.common.SystemBroadcastReceiver;

/** Runs each of the receiver's actions. */
public final class BroadcastTask implements Runnable {
  private final SystemBroadcastReceiver receiver;

  public BroadcastTask(SystemBroadcastReceiver receiver) {
    this.receiver = receiver;
  }

  @Override
  public void run() {
    for (Runnable action : receiver.actions) {
      action.run();
    }
  }
}
