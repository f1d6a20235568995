package unnamed;

/** One stored preference: its key and its value. */
public final class PreferenceEntry extends Message {
  public static final PreferenceEntry DEFAULT_INSTANCE = new PreferenceEntry();

  /** Bit 1 is set once the key is. */
  public int bitField0;
  public String key = "";
  /** The kind of value: 0 none, 2 boolean, 3 float, 4 int, 5 long, 6 string, 7 string set. */
  public int valueCase;
  public Object value;
}
