package unnamed;

import android.app.job.JobParameters;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.view.contentcapture.DataShareWriteAdapter;

import com.google.intelligence.sense.ambientmusic.history.export.aiai.HistoryDataSharer;

import java.io.IOException;
import java.io.ObjectOutputStream;

/** Writes the history rows to the share as a serialized list of column maps. */
public final class HistoryShareAdapter implements DataShareWriteAdapter {
  private final HistoryDataSharer sharer;
  private final HistoryDataProvider provider;
  private final SharedPreferences preferences;
  private final JobParameters params;

  public HistoryShareAdapter(
      HistoryDataSharer sharer,
      HistoryDataProvider provider,
      SharedPreferences preferences,
      JobParameters params) {
    this.sharer = sharer;
    this.provider = provider;
    this.preferences = preferences;
    this.params = params;
  }

  @Override
  public void onWrite(ParcelFileDescriptor destination) {
    try (ObjectOutputStream out =
        new ObjectOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(destination))) {
      out.writeObject(provider.rows);
    } catch (IOException e) {
      fail(MigrationResult.DATA_SHARE_ERROR);
      return;
    }
    // The next share starts after the newest row shared here.
    preferences
        .edit()
        .putLong("KEY_HISTORY_COPY_LAST_TIMESTAMP", provider.newestTimestamp())
        .apply();
    sharer.finished = true;
    sharer.completeMigration(params, preferences, MigrationResult.SUCCESS);
  }

  @Override
  public void onRejected() {
    fail(MigrationResult.DATA_SHARE_REJECTED);
  }

  @Override
  public void onError(int errorCode) {
    fail(MigrationResult.DATA_SHARE_ERROR);
  }

  /** Reports the failure and ends the job, to be run again; the copy stays incomplete. */
  private void fail(MigrationResult result) {
    sharer.reporter.report(result, MigrationType.HISTORY);
    sharer.jobFinished(params, /* wantsReschedule= */ true);
  }
}
