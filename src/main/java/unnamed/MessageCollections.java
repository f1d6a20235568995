package unnamed;

import java.util.Collection;

/** Helpers for adding to the lists in messages. */
public final class MessageCollections {
  private MessageCollections() {}

  public static void addAll(Collection<String> values, MessageList list) {
    list.addAll(values);
  }
}
