package RenvaLin;

/**
 * A column of a block of a query engine: the name it is known by, its metadata, and whether the
 * engine computes it (rather than reading it).
 */
class QueryColumn {
  private final QualifiedName name;
  private final ColumnInfo info;
  private final boolean computed;

  public QueryColumn(QualifiedName name, ColumnInfo info, boolean computed) {
    this.name = name;
    this.info = info;
    this.computed = computed;
  }

  public QualifiedName getName() {
    return name;
  }

  public ColumnInfo getInfo() {
    return info;
  }

  public boolean isComputed() {
    return computed;
  }
}
