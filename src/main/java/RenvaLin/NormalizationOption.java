package RenvaLin;

/**
 * The normalizations of a statement (NormalizationPipeline's transforms), by the names the
 * provider's capability NormalizationOptions lists them under.
 */
public enum NormalizationOption {
  ImplicitCommaJoin,
  ImplicitNaturalJoin,
  ImplicitCrossJoin,
  ImplicitInnerJoin,
  ConcatFlatten,
  OperationExpression,
  AnonymousAlias,
  ExpandAsterisk,
  AppendNestedQueryTableName,
  RightJoin,
  NestedJoin,
  EquiInnerJoin,
  RemoveDistinctIfColumnUnique,
  StrExprOrderBy,
  CriteriaWithSubQuery,
  SemiAntiJoinEXISTS,
  SemiAntiJoinIN,
  FormulaAlias,
  TableExprWithQuery,
  ConstantColumn,
  Distinct,
  ReplaceAliasInGroupBy,
  ReplaceAliasInOrderBy,
  ReplaceByAliasInGroupBy,
  ReplaceByAliasInOrderBy,
  Count_Distinct,
  CriteriaInJoin,
  PredictTrue,
  CriteriaWithNot,
  Criteria,
  MinimizeCriteria,
  WrapSubExpr,
  FixUniqueAlias,
  UniqueAlias,
  FunctionSubstitute,
  CoreFunctionSubstitute,
  ResolveTableAlias,
  DummyTable,
  ResolveObjectNames,
  AnnotateTableName,
  EmptyGroupBy,
  FullOuterJoin,
  ReplaceAliasInProjection,
  ReplaceOrLogicalOperatorWithInClause;

  /** The normalization of the name (as NormalizationOptions lists it, in any case), or null. */
  public static NormalizationOption find(String name) {
    for (NormalizationOption b : values()) {
      if (b.name().equalsIgnoreCase(name)) {
        return b;
      }
    }
    return null;
  }
}
