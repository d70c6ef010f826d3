package RenvaLin;

/**
 * Renders the items a script outputs as a page of an output format (Atom, RSS, OData JSON, OpenAPI,
 * HTML): beginPage before the first item, renderItem for each, onError when the script fails with
 * the error item (_code, _message), onFinish at the end. A renderer writes to the context's
 * outputStream. Each step does nothing unless the renderer overrides it.
 */
public interface PageRenderer {
  default void beginPage(RenderContext context) throws ConfigException {
  }

  default void renderItem(RenderContext context, EntityContext item) throws ConfigException {
  }

  default void onError(RenderContext context, EntityContext error) throws ConfigException {
  }

  default void onFinish(RenderContext context) throws ConfigException {
  }
}
