package RenvaLin;

/**
 * A running request whose output records can be listened to: every record an
 * operation pushes at the top level goes to the listeners of its events.
 */
public interface InfoRequest {
  InfoRequest getEvents();

  void addListener(RequestHandler listener);
}
