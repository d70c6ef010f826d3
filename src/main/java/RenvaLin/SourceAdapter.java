package RenvaLin;

/** A source of data for the connection, bound to the context it works in. */
interface SourceAdapter {
  SourceContext getSourceContext();
}
