/*
 * Copies the items with List.copyOf, so later changes to the source list do not show through, and
 * null items are refused.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

/** A list that cannot be changed. */
public final class ReadOnlyList<E> extends AbstractList<E> {
  private final List<E> items;

  ReadOnlyList(List<E> items) {
    this.items = List.copyOf(items);
  }

  @Override
  public E get(int index) {
    return items.get(index);
  }

  @Override
  public int size() {
    return items.size();
  }
}
