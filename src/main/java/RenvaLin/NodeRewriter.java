package RenvaLin;

/**
 * Rewrites the table names of a statement by the kind of place they stand in (NameKind): rewrite
 * gives the name rewritten, shouldKeep whether the name stays in the statement, shouldPrune whether
 * what hangs on it (its joins) is dropped.
 */
interface NodeRewriter {
  QualifiedName rewrite(QualifiedName name, NameKind kind);

  boolean shouldKeep(QualifiedName name, NameKind kind);

  boolean shouldPrune(QualifiedName name, NameKind kind);
}
