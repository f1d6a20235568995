package unnamed;

/** Implemented by the application, which holds the app's single component. */
public interface ComponentHolder {
  Object component();
}
