package RenvaLin;

/**
 * The first part of a select, in the order SQL evaluates it, that its source can't run
 * (SelectAnalysis.getKind): TableRewriter.create chooses the rewriter by it, and the parts met
 * there that the source can't run are its blockers (SelectAnalysis.getBlockers).
 */
enum RewriteKind {
  /** A select without a table: nothing to read from the source. */
  NoTableSelectListItem,
  /** The tables can only be read whole (a table the source does not know, or tables listed with commas). */
  Full,
  /** The first table is a derived table ((SELECT ...) AS t). */
  SubSelect,
  /** A join, its table or its ON condition. */
  Join,
  Where,
  /** GROUP BY, or an aggregate of a grouped select. */
  Grouping,
  Having,
  /** An item of the select list of a select without grouping. */
  SelectListItem,
  OrderBy,
  Offset,
  Limit,
  /** Queries combined by UNION, EXCEPT or INTERSECT. */
  Union
}
