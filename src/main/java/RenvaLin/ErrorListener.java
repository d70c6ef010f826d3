package RenvaLin;

/**
 * Hears what a server session or query reports: the level (0 error, 1 warning, 2 information,
 * 3 detail), what it comes from (a session id, a database) and the message.
 */
public interface ErrorListener {
  void log(int level, String source, String message);
}
