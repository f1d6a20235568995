/*
 * Checks the common-package broadcast receiver. An ordered MY_PACKAGE_REPLACED broadcast must
 * reach its final receiver and leave the preferences share job pending. Any other action, or an
 * intent with no action, must schedule nothing.
 */
package com.google.intelligence.sense.common;

import static com.google.intelligence.sense.testing.TestSystem.sendOrderedBroadcast;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BootMigrator;

@RunWith(RobolectricTestRunner.class)
public final class SystemBroadcastReceiverTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final JobScheduler scheduler = context.getSystemService(JobScheduler.class);

  @Test
  public void packageReplacedStartsTheMigrationAndFinishesTheBroadcast() throws Exception {
    // The helper returns true only once the ordered broadcast reaches its final receiver, so a
    // receiver that never lets the broadcast continue fails here.
    assertTrue(sendOrderedBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)));

    assertNotNull(scheduler.getPendingJob(BootMigrator.PREFERENCES_SHARE_JOB_ID));
  }

  @Test
  public void otherActionsAreIgnored() {
    // Called directly, the receiver has no pending result: taking one would throw.
    new SystemBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
    // An intent with no action must be ignored as well, and must not fail on a missing action.
    new SystemBroadcastReceiver().onReceive(context, new Intent());

    assertTrue(scheduler.getAllPendingJobs().isEmpty());
  }
}
