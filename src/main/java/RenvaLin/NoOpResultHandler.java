package RenvaLin;

/**
 * Receives the records of a nested operation whose output is not needed (the
 * CLOSE run after a write, a CREATE or a DROP) and drops them.
 */
public class NoOpResultHandler implements RequestHandler {
  @Override
  public void onRecord(AttributeReader record) throws ProviderException {
  }
}
