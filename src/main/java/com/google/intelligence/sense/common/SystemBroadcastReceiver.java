/*
 * Handles package-replaced, boot-completed and locale-changed broadcasts by running a
 * BroadcastTask on the background executor, ignoring other actions. goAsync keeps the broadcast
 * open until the task's future completes.
 */
package com.google.intelligence.sense.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

import unnamed.BroadcastTask;
import unnamed.InjectingBroadcastReceiver;
import unnamed.SameThreadExecutor;
import unnamed.StringUtil;
import unnamed.TaskExecutorService;

/**
 * A receiver for package replaced, boot completed and locale changed broadcasts, which runs a
 * {@link BroadcastTask} on the background executor.
 */
public final class SystemBroadcastReceiver extends InjectingBroadcastReceiver {

  public Set<Runnable> actions;
  public TaskExecutorService backgroundExecutor;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Fills actions and backgroundExecutor; it must run before either field is used.
    inject(context);

    // nullToEmpty turns a missing action into "", which falls to the default branch and is
    // ignored.
    switch (StringUtil.nullToEmpty(intent.getAction())) {
      case "android.intent.action.MY_PACKAGE_REPLACED":
      case "android.intent.action.BOOT_COMPLETED":
      case "android.intent.action.LOCALE_CHANGED":
        break;
      default:
        return;
    }

    // goAsync must be called within onReceive; its result is finished on whatever thread completes
    // the task's future.
    BroadcastReceiver.PendingResult pendingResult = goAsync();

    backgroundExecutor
        .submit(new BroadcastTask(this))
        .addListener(
            pendingResult::finish,
            SameThreadExecutor.INSTANCE);
  }
}
