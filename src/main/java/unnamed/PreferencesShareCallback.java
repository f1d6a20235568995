/*
 * Writes the preference entries into the share as a SharedPreferences-style XML map, then ends the
 * job as a success through the sharer. If the write fails, or the share is rejected or errors, the
 * failure is reported and the job is rescheduled. Entries whose value case has no branch here are
 * skipped silently.
 */
package unnamed;

import android.app.job.JobParameters;
import android.os.ParcelFileDescriptor;
import android.util.Xml;
import android.view.contentcapture.DataShareWriteAdapter;

import com.google.intelligence.sense.migration.datashare.PreferencesDataSharer;

import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

/** Writes the preference entries to the share as XML, in the form of a SharedPreferences file. */
public final class PreferencesShareCallback implements DataShareWriteAdapter {
  /** The XML tag of each value case that is written as a value attribute. */
  private static final String[] VALUE_TAGS = {null, null, "boolean", "float", "int", "long"};

  private final PreferencesDataSharer sharer;
  private final ReadOnlyList<PreferenceEntry> entries;
  private final JobParameters parameters;

  public PreferencesShareCallback(
      PreferencesDataSharer sharer, ReadOnlyList<PreferenceEntry> entries, JobParameters parameters) {
    this.sharer = sharer;
    this.entries = entries;
    this.parameters = parameters;
  }

  @Override
  public void onWrite(ParcelFileDescriptor destination) {
    try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(destination)) {
      XmlSerializer xml = Xml.newSerializer();
      xml.setOutput(out, "utf-8");
      xml.startDocument("utf-8", true);
      xml.startTag(null, "map");
      for (PreferenceEntry entry : entries) {
        // Cases 2 to 5 are the scalar kinds that VALUE_TAGS indexes. For example, case 4 with key
        // k and value 7 writes <int name="k" value="7"/>.
        if (entry.valueCase >= 2 && entry.valueCase <= 5) {
          String tag = VALUE_TAGS[entry.valueCase];
          xml.startTag(null, tag).attribute(null, "name", entry.key);
          // String.valueOf turns the boxed value into the attribute text.
          xml.attribute(null, "value", String.valueOf(entry.value)).endTag(null, tag);
        } else if (entry.valueCase == 6) {
          xml.startTag(null, "string").attribute(null, "name", entry.key);
          // A string value goes in the element text rather than in an attribute.
          xml.text((String) entry.value).endTag(null, "string");
        } else if (entry.valueCase == 7) {
          xml.startTag(null, "set").attribute(null, "name", entry.key);
          // Set members become unnamed string elements nested inside the set element.
          for (String value : ((StringSetValue) entry.value).values) {
            xml.startTag(null, "string").text(value).endTag(null, "string");
          }
          xml.endTag(null, "set");
        }
      }
      xml.endTag(null, "map");
      xml.endDocument();
    } catch (IOException e) {
      fail(MigrationResult.DATA_SHARE_ERROR);
      // The return keeps a failed write from also being finished as a success.
      return;
    }
    // Reached only after the document is ended and the stream is closed.
    sharer.finishMigration(parameters, MigrationResult.SUCCESS);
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
    sharer.migrationReporter.report(result, MigrationType.PREFERENCES);
    sharer.jobFinished(parameters, /* wantsReschedule= */ true);
  }
}
