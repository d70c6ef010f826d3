package RenvaLin;

import java.util.Vector;

/** Queues messages of a session in arrival order. */
public class MessageUtil {
  public static void enqueue(Object message, Vector queue) {
    if (message != null) {
      queue.addElement(message);
    }
  }
}
