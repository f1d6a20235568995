package unnamed;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

/** The strings of a message, in a list that knows whether it may be changed. */
public final class MessageList extends AbstractList<String> {
  static final MessageList EMPTY = new MessageList(Collections.emptyList(), false);

  private final List<String> items;
  private final boolean modifiable;

  MessageList(List<String> items, boolean modifiable) {
    this.items = items;
    this.modifiable = modifiable;
  }

  public boolean isModifiable() {
    return modifiable;
  }

  @Override
  public String get(int index) {
    return items.get(index);
  }

  @Override
  public int size() {
    return items.size();
  }

  @Override
  public void add(int index, String item) {
    items.add(index, item);
  }
}
