package unnamed;

/** The value of a string set preference. */
public final class StringSetValue extends Message {
  public static final StringSetValue DEFAULT_INSTANCE = new StringSetValue();

  public MessageList values = MessageList.EMPTY;
}
