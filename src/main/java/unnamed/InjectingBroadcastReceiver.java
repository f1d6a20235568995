package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;

/** A receiver whose public fields the app's component fills. */
public abstract class InjectingBroadcastReceiver extends BroadcastReceiver {

  protected final void inject(Context context) {
    ApplicationComponent.from(context).inject(this);
  }
}
