package RenvaLin;

/**
 * A select built from another: a copy of it that a rewriter changes part by part
 * (ColumnOrderRewriter builds the select that reads another as a derived table with it). The
 * mode says when the rows of the select built are read: Immediate, once (its source is
 * deterministic), or Deferred, each time they are needed.
 */
class FormulaBuilder extends Formula {
  enum Mode {
    Deferred,
    Immediate
  }

  private final Mode mode;
  private ColumnList<Column> collectedColumns;

  /** A copy of the select without its LIMIT and OFFSET, read when needed. */
  public FormulaBuilder(Formula select) {
    this(select, false, Mode.Deferred);
  }

  /**
   * @param select the select copied
   * @param keepPaging whether the copy keeps the LIMIT and OFFSET of the select (else the select
   *        that reads it pages)
   * @param mode when the rows of the copy are read
   */
  public FormulaBuilder(Formula select, boolean keepPaging, Mode mode) {
    super(select.getContext());
    copyFrom(select);
    setDistinct(select.isDistinct());
    if (!keepPaging) {
      setLimit(-1);
      setOffset(-1);
    }
    this.mode = mode;
  }

  public Mode getMode() {
    return mode;
  }

  /**
   * Sets the select list: the expressions given, then each column of the select read (source)
   * by the name it gives it (all its columns for *).
   */
  public void setColumns(ColumnList<Expression2> expressions, ColumnList<Column> source) {
    ColumnList<Column> list = new ColumnList<Column>();
    for (Expression2 e : expressions) {
      list.add(NameResolver2.toColumn(e, null));
    }
    if (source != null) {
      for (Column c : source) {
        list.add(c instanceof TableReference ? new TableReference(null) : new ColumnDef(c.getAlias()));
      }
    }
    setColumns(list);
  }

  /** The list the columns the clauses of the select read are collected into (AbstractRewriter.isRewritable), or null. */
  public ColumnList<Column> getCollectedColumns() {
    return collectedColumns;
  }

  public void setCollectedColumns(ColumnList<Column> collectedColumns) {
    this.collectedColumns = collectedColumns;
  }
}
