package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's default preferences, which the migration shares and keeps its state in. */
public final class PreferencesProvider {
  private PreferencesProvider() {}

  public static SharedPreferences getPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }
}
