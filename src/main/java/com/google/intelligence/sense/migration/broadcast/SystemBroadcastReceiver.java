/*
 * Handles the boot-completed broadcast by starting two pieces of work at the same time: a boot
 * task on the injected executor, and a boot migration on the migrator's own executor whose result
 * goes to a result handler. goAsync keeps the broadcast pending while both run, and a combined
 * future finishes it once both are done. Dependencies are injected on every receive, before any of
 * them is used.
 */
package com.google.intelligence.sense.migration.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import unnamed.BootCompletedTask;
import unnamed.BootMigrationResultHandler;
import unnamed.BootMigrationTask;
import unnamed.BootMigrator;
import unnamed.ClassLogger;
import unnamed.CombinedFuture;
import unnamed.FutureHelpers;
import unnamed.InjectingBroadcastReceiver;
import unnamed.ObservableFuture;
import unnamed.RunnableCallback;
import unnamed.SameThreadExecutor;
import unnamed.TaskExecutorService;
import unnamed.TaskRunner;
import unnamed.TransformingFuture;

/**
 * A {@link BroadcastReceiver} which receives the {@code ACTION_BOOT_COMPLETED} broadcast and runs
 * the boot tasks and the boot migration.
 */
public final class SystemBroadcastReceiver extends InjectingBroadcastReceiver {

  public static final ClassLogger logger = ClassLogger.forName("com/google/intelligence/sense/migration/broadcast/SystemBroadcastReceiver");

  public TaskRunner taskRunner;

  public TaskExecutorService executor;

  public UserManager userManager;

  public Context context;

  public BootMigrator bootMigrator;

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Injection fills the fields here, so executor and bootMigrator must not be read before this
    // call.
    inject(context);
    // Any other action matches no case, so the receiver does nothing for it.
    switch (intent.getAction()) {
      case Intent.ACTION_BOOT_COMPLETED:
        // goAsync lets onReceive return while the work continues, and the broadcast counts as
        // unfinished until finish is called on this pending result.
        final BroadcastReceiver.PendingResult pendingResult = goAsync();
        final ObservableFuture[] tasks = new ObservableFuture[2];
        tasks[0] = executor.submit(new BootCompletedTask(this));
        final BootMigrator migrator = this.bootMigrator;
        // The migration runs on the migrator's executor, and the handler transforms its result on
        // that same executor before this future completes.
        tasks[1] =
            TransformingFuture.create(
                FutureHelpers.submit(new BootMigrationTask(migrator, ""), migrator.executor),
                new BootMigrationResultHandler(migrator),
                migrator.executor);
        final CombinedFuture allTasks = FutureHelpers.whenAll(tasks);

        // Keeps the broadcast alive until both tasks have completed.
        allTasks.addCallback(new RunnableCallback(pendingResult::finish), SameThreadExecutor.INSTANCE);
    }
  }
}
