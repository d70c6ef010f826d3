package RenvaLin;

/**
 * A node of a condition as FilterRewriter hands it to its rewrite: AND/OR (LogicalFilter), NOT
 * (NotFilter), a comparison (ComparisonFilter), a condition given by a function (FunctionFilter)
 * or any other predicate (PredicateFilter). (QueryFilter is the chain of WHERE filters.)
 */
interface QueryFilter2 {
}
