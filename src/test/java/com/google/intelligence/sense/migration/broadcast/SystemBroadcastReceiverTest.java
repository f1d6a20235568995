/*
 * Checks the migration receiver's BOOT_COMPLETED handling, then the future helpers the boot
 * migration uses. A boot must schedule the preferences share and the history share (job 666) and
 * log the end of the boot migration. If both completion flags are already stored, nothing is
 * scheduled. The futures test uses a same-thread executor so that every listener and callback runs
 * at a predictable point.
 */
package com.google.intelligence.sense.migration.broadcast;

import static com.google.intelligence.sense.testing.TestSystem.sendOrderedBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import unnamed.BootMigrator;
import unnamed.CombinedFuture;
import unnamed.FutureHelpers;
import unnamed.ObservableFuture;
import unnamed.PreferencesProvider;
import unnamed.RunnableCallback;
import unnamed.SameThreadExecutor;
import unnamed.TransformingFuture;

@RunWith(RobolectricTestRunner.class)
public final class SystemBroadcastReceiverTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final JobScheduler scheduler = context.getSystemService(JobScheduler.class);

  /** Sends BOOT_COMPLETED to this receiver alone, as the app's other receiver starts the migration too. */
  private boolean sendBootCompleted() throws InterruptedException {
    // Unregisters every receiver that is not a SystemBroadcastReceiver from this package; the
    // final receiver added inside sendOrderedBroadcast comes later, so it is untouched.
    for (ShadowApplication.Wrapper wrapper :
        shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
      if (!(wrapper.getBroadcastReceiver() instanceof SystemBroadcastReceiver)) {
        context.unregisterReceiver(wrapper.getBroadcastReceiver());
      }
    }
    return sendOrderedBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
  }

  @Test
  public void bootSchedulesBothSharesAndFinishesTheBroadcast() throws Exception {
    assertTrue(sendBootCompleted());

    assertNotNull(scheduler.getPendingJob(BootMigrator.PREFERENCES_SHARE_JOB_ID));
    assertNotNull(scheduler.getPendingJob(666));
    // The end message comes from BootMigrationResultHandler, so its presence shows that the
    // combined boot work completed.
    assertTrue(
        ShadowLog.getLogsForTag("BootMigrationResultHandler").stream()
            .anyMatch(log -> log.msg.startsWith("Boot migration ended")));
  }

  @Test
  public void bootAfterBothCopiesSchedulesNothing() throws Exception {
    // These are the two flags the preferences and history sharers set when they finish, so a boot
    // after both must leave no job pending.
    PreferencesProvider.getPreferences(context)
        .edit()
        .putBoolean("KEY_SHARED_PREFERENCES_COPY_COMPLETE", true)
        .putBoolean("KEY_HISTORY_COPY_COMPLETE", true)
        .commit();

    assertTrue(sendBootCompleted());

    assertTrue(scheduler.getAllPendingJobs().isEmpty());
  }

  @Test
  public void futuresRunListenersTransformAndCombine() throws Exception {
    List<String> events = new ArrayList<>();
    // The same-thread executor runs the task inside submit, so the future is already done before
    // any listener is added.
    ObservableFuture done = FutureHelpers.submit(() -> "song", SameThreadExecutor.INSTANCE);
    done.addListener(() -> events.add("late listener"), SameThreadExecutor.INSTANCE);
    // A listener added after completion still runs, at once, on the calling thread.
    assertEquals(List.of("late listener"), events);

    ObservableFuture length =
        TransformingFuture.create(done, value -> ((String) value).length(), SameThreadExecutor.INSTANCE);
    assertEquals(4, length.get());

    ObservableFuture failed =
        FutureHelpers.submit(
            () -> {
              throw new IllegalStateException("boot task failed");
            },
            SameThreadExecutor.INSTANCE);
    // Built but not run, this future stays incomplete until run() is called.
    ObservableFuture pending = new ObservableFuture(() -> "later");
    CombinedFuture all = FutureHelpers.whenAll(failed, pending);
    all.addCallback(new RunnableCallback(() -> events.add("all done")), SameThreadExecutor.INSTANCE);
    // The combined future waits for every input, so an early failure of one input does not
    // complete it while another is still pending.
    assertFalse(all.isDone());

    // Running the last input completes the combined future, so the callback fires; get then throws
    // ExecutionException because one input failed.
    pending.run();
    assertTrue(events.contains("all done"));
    assertThrows(ExecutionException.class, all::get);
  }
}
