package unnamed;

import java.util.ArrayList;

/** Collects items for a {@link ReadOnlyList}. */
public final class ListBuilder<E> {
  private final ArrayList<E> items = new ArrayList<>();

  public void add(E item) {
    items.add(item);
  }

  public ReadOnlyList<E> build() {
    return new ReadOnlyList<>(items);
  }
}
