package RenvaLin;

/** A writer of XML whose escaping of special characters can be switched (on unless switched off). */
public interface WriterOptions {
  default void setEscaping(boolean allow) {
  }
}
