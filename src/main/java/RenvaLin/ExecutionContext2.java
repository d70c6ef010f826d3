package RenvaLin;

import java.util.UUID;

/**
 * A container object used for holding execution context information about an
 * object.
 */
public class ExecutionContext2 {
  /**
   * The options to use or null if not defined.
   */
  public final CalendarDate options;

  /**
   * A randomly generated unique identifier.
   */
  public final String uuid;

  /**
   * The name of the book of the source.
   */
  public final String bookName;

  /**
   * The key taken from the context of the source.
   */
  public final String key;

  /**
   * Defined a dirty state.
   */
  public boolean dirty;

  /**
   * Defines recorded time.
   */
  public long timestamp;

  /**
   * Defines the owning instance or null if not owned.
   */
  private final Object owner;

  /**
   * Initializes an execution context.
   * @param source the source object being executed
   * @param options the options to use or null if not defined
   */
  public ExecutionContext2(FunctionResult2 source, CalendarDate options) {
    // The owner is the source itself, with a fresh UUID, dirty false and timestamp 0.
    // source.getSession() and source.context must be non-null here, or this throws
    // NullPointerException.
    this(source, source.getSession().getBookName(), source.context.getKey(),
        generateUuid(), options, false, 0L);
  }

  /**
   * Initializes an execution context.
   * @param owner Object
   * @param bookName String
   * @param key String
   * @param uuid String
   * @param options CalendarDate
   * @param dirty boolean
   * @param timestamp long
   */
  private ExecutionContext2(Object owner, String bookName, String key, String uuid,
      CalendarDate options, boolean dirty, long timestamp) {
    this.owner = owner;
    this.uuid = uuid;
    this.options = options;
    this.dirty = dirty;
    this.timestamp = timestamp;
    this.bookName = bookName;
    this.key = key;
  }

  /**
   * Returns the owning instance.
   * @return Object
   */
  public Object getOwner() {
    return owner;
  }

  /**
   * Returns a clone of this instance.
   * @return ExecutionContext2
   */
  public ExecutionContext2 copy() {
    // The copy keeps the same uuid, owner and options, so both instances identify the same
    // execution. dirty and timestamp are copied by value and then change independently.
    return new ExecutionContext2(owner, bookName, key, uuid, options, dirty, timestamp);
  }

  /**
   * Generates a unique identifier.
   * @return String
   */
  private static String generateUuid() {
    return UUID.randomUUID().toString();
  }

  /**
   * @return a clone of this object
   * @throws CloneNotSupportedException if the clone operation fails
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // The class does not implement Cloneable, so super.clone() would throw; copy() is used
    // instead.
    return copy();
  }
}
