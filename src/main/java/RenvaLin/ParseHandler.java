package RenvaLin;

/**
 * Handles what a parser read into its parse state (ParseState2: the bytes read and the key, iv,
 * tag and name found with them).
 */
interface ParseHandler {
  void handle(ParseState2 state) throws Exception;
}
