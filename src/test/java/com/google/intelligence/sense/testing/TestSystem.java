/*
 * Simulates the system services the app's tests depend on. enableContentCapture turns content
 * capture on and sends each share into a given file. reported searches the log for a migration
 * result. sendOrderedBroadcast delivers an intent and pumps the main looper until the broadcast
 * reaches its final receiver.
 */
package com.google.intelligence.sense.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentCaptureOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.contentcapture.ContentCaptureManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentCaptureManager;
import org.robolectric.shadows.ShadowLog;

import unnamed.MigrationResult;
import unnamed.MigrationType;

/** What the tests play of the system around the app. */
public final class TestSystem {
  private TestSystem() {}

  /** Gives the app content capture, whose shares are written into {@code file}. */
  public static ShadowContentCaptureManager enableContentCapture(File file) throws IOException {
    Application app = RuntimeEnvironment.getApplication();
    // Tests that skip this step get no content capture and see API_NOT_AVAILABLE.
    app.setContentCaptureOptions(new ContentCaptureOptions(/* loggingLevel= */ 0));
    ShadowContentCaptureManager manager =
        Shadow.extract(app.getSystemService(ContentCaptureManager.class));
    // The descriptor is opened write-only and handed to shares, so whatever the sharer writes ends
    // up in the file the test reads back.
    manager.setShareDataParcelFileDescriptor(
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY));
    return manager;
  }

  public static boolean reported(MigrationResult result, MigrationType type) {
    // Relies on the enum toString values; for example, HISTORY and SUCCESS must produce exactly
    // "Migration of HISTORY ended: SUCCESS".
    return ShadowLog.getLogsForTag("MigrationReporter").stream()
        .anyMatch(log -> log.msg.equals("Migration of " + type + " ended: " + result));
  }

  /** Sends an ordered broadcast; true once its final receiver is reached within five seconds. */
  public static boolean sendOrderedBroadcast(Intent intent) throws InterruptedException {
    CountDownLatch finalReceiverReached = new CountDownLatch(1);
    BroadcastReceiver finalReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            finalReceiverReached.countDown();
          }
        };
    RuntimeEnvironment.getApplication()
        .sendOrderedBroadcast(intent, null, finalReceiver, null, 0, null, null);
    // Each round of at most 500 runs queued main-looper work, then sleeps 10 ms so background
    // threads can post back, giving a limit of about five seconds.
    for (int i = 0; i < 500 && finalReceiverReached.getCount() > 0; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return finalReceiverReached.getCount() == 0;
  }
}
