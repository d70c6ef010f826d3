package RenvaLin;

/**
 * The base of the source adapters, typed by the credentials of the source (C), the tokens it
 * reads (T) and the results it gives (R).
 */
abstract class AbstractSourceAdapter<C, T, R> implements SourceAdapter {
  protected final SourceContext sourceContext;

  protected AbstractSourceAdapter(SourceContext sourceContext) {
    this.sourceContext = sourceContext;
  }

  @Override
  public SourceContext getSourceContext() {
    return sourceContext;
  }
}
