package unnamed;

/** A small message. A builder copies it before the first write, so a built message stays as it is. */
public abstract class Message implements Cloneable {

  public final MessageBuilder createBuilder() {
    return new MessageBuilder(this);
  }

  final Message copy() {
    try {
      return (Message) clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
