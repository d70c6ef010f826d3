package RenvaLin;

/**
 * The unchecked form of an engine's exception, thrown by the wrappers that hide the engine
 * (EngineWrapper, ForwardingHandler); it keeps the engine exception's code and message.
 */
public class EngineException extends CompressionException {
  public EngineException(CompressionException cause) {
    super(cause);
  }
}
