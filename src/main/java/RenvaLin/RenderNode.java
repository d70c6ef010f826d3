package RenvaLin;

/**
 * A compiled element of a script: rendering it runs it in the context (statements act on the
 * context's items, text and literal markup are written to its output).
 */
public interface RenderNode {
  void render(RenderContext context) throws ProviderException;
}
