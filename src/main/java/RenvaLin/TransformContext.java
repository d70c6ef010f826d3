package RenvaLin;

/**
 * What a transformer of TransformChain is told about the statement it transforms: the context its
 * tables are known by (null when the caller gives none).
 */
class TransformContext {
  public Context2 context;
}
