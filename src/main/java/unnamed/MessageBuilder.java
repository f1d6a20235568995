package unnamed;

/** Builds a {@link Message}, starting from a built one that it copies on the first write. */
public final class MessageBuilder {
  public Message instance;
  /** While true, {@link #instance} is built and must be copied before it is changed. */
  public boolean isBuilt = true;

  MessageBuilder(Message instance) {
    this.instance = instance;
  }

  public void copyOnWrite() {
    instance = instance.copy();
  }

  public Message build() {
    isBuilt = true;
    return instance;
  }
}
