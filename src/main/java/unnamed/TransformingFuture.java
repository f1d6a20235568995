package unnamed;

import java.util.concurrent.Executor;
import java.util.function.Function;

/** Futures that apply a function to the result of another. */
public final class TransformingFuture {
  private TransformingFuture() {}

  /** Once {@code input} is done, applies {@code function} to its result on {@code executor}. */
  public static ObservableFuture create(
      ObservableFuture input, Function<Object, ?> function, Executor executor) {
    ObservableFuture output = new ObservableFuture(() -> function.apply(input.get()));
    input.addListener(output, executor);
    return output;
  }
}
