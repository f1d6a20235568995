package unnamed;

import java.util.ArrayList;

/** Helpers for the lists in messages. */
public final class MessageSupport {
  private MessageSupport() {}

  /** Returns a modifiable copy of {@code list}. */
  public static MessageList mutableCopy(MessageList list) {
    return new MessageList(new ArrayList<>(list), true);
  }
}
