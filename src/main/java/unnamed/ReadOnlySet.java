package unnamed;

import java.util.Collections;
import java.util.Set;

/** Sets that cannot be changed. */
public final class ReadOnlySet {
  public static final Set<String> EMPTY = Collections.emptySet();

  private ReadOnlySet() {}
}
