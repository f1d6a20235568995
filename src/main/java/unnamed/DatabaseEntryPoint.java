package unnamed;

/** Gives the history content provider the app's database helper. */
public interface DatabaseEntryPoint {
  HistoryDatabaseHelper databaseHelper();
}
