package unnamed;

import android.app.Application;

/** The application: creates the app's component on first use and holds it. */
public final class SenseApplication extends Application implements ComponentHolder {
  private ApplicationComponent component;

  @Override
  public synchronized Object component() {
    if (component == null) {
      component = new ApplicationComponent(this);
    }
    return component;
  }
}
