package RenvaLin;

import java.util.EnumSet;
import java.util.List;

/**
 * The statement normalizations a provider asks the engine for (the capability
 * NormalizationOptions, a list of names of BranchPrediction): which of NormalizationPipeline's
 * transforms run, and whether running them changed the statement.
 */
public final class NormalizationSettings {
  /**
   * The normalizations of the Excel provider: the engine evaluates every statement itself, so
   * only those that keep its rows, in the order NormalizationPipeline runs them.
   */
  public static final String[] DEFAULT = new String[] { "ConcatFlatten", "EquiInnerJoin", "RemoveDistinctIfColumnUnique",
      "FormulaAlias", "ConstantColumn", "ReplaceAliasInGroupBy", "ReplaceByAliasInOrderBy", "PredictTrue", "CriteriaWithNot",
      "Criteria", "MinimizeCriteria", "FunctionSubstitute", "ResolveTableAlias", "EmptyGroupBy", "FullOuterJoin" };

  private final EnumSet<BranchPrediction> kinds;
  private boolean changes;

  private NormalizationSettings(EnumSet<BranchPrediction> kinds) {
    this.kinds = kinds;
  }

  /** The settings of the normalizations named (in any case); a name no normalization has is an error. */
  public static NormalizationSettings fromOptions(String[] names) throws ProviderException {
    EnumSet<BranchPrediction> kinds = EnumSet.noneOf(BranchPrediction.class);
    for (int i = 0; names != null && i < names.length; i++) {
      if (StringUtil.isEmpty(names[i])) {
        continue;
      }
      BranchPrediction b = BranchPrediction.find(names[i].trim());
      if (b == null) {
        throw new ProviderException("NormalizationOptions", Messages.format("There is no normalization named {0}.", names[i]));
      }
      kinds.add(b);
    }
    return new NormalizationSettings(kinds);
  }

  /** Whether the normalization is asked for. */
  public boolean isEnabled(BranchPrediction kind) {
    return kinds.contains(kind);
  }

  /** Whether running the normalizations changed the statement. */
  public boolean hasChanges() {
    return changes;
  }

  public void setChanges(boolean changes) {
    this.changes = changes;
  }

  /**
   * Runs the normalizations on the statement (NormalizationPipeline), its node changed in place;
   * the first error a normalization met is thrown. Notes whether the statement changed.
   */
  public void apply(ArgumentList statement, Context2 context) throws Exception {
    if (statement == null || statement.getNode() == null || kinds.isEmpty()) {
      return;
    }
    String before = String.valueOf(statement.getNode());
    List<Exception> errors = new java.util.ArrayList<Exception>();
    new NormalizationPipeline(this, context, errors).normalize(statement.getNode());
    if (!errors.isEmpty()) {
      throw errors.get(0);
    }
    changes |= !before.equals(String.valueOf(statement.getNode()));
  }

  /**
   * The query of the selector put through these normalizations, as a copy (the statement of the
   * selector is left as it is), for the context given (the tables the normalizations look up are
   * those of its result source). A statement normalized already, or SQL text, is given back as it is.
   */
  public Selector normalize(Selector query, ConnectionBase context) throws Exception {
    if (!(query.getStatement() instanceof ArgumentList) || ((ArgumentList) query.getStatement()).isNormalized()) {
      return query;
    }
    ArgumentList copy = (ArgumentList) ((ArgumentList) query.getStatement()).clone();
    apply(copy, new Context2(context.getResultSource(), context));
    copy.setNormalized(true);
    return new Selector(copy, query.getQueryType(), query.getArguments(), query.getBatch());
  }

  public boolean isImplicitCommaJoin() {
    return kinds.contains(BranchPrediction.ImplicitCommaJoin);
  }

  public boolean isImplicitNaturalJoin() {
    return kinds.contains(BranchPrediction.ImplicitNaturalJoin);
  }

  public boolean isImplicitCrossJoin() {
    return kinds.contains(BranchPrediction.ImplicitCrossJoin);
  }

  public boolean isImplicitInnerJoin() {
    return kinds.contains(BranchPrediction.ImplicitInnerJoin);
  }

  public boolean isConcatFlatten() {
    return kinds.contains(BranchPrediction.ConcatFlatten);
  }

  public boolean isOperationExpression() {
    return kinds.contains(BranchPrediction.OperationExpression);
  }

  public boolean isAnonymousAlias() {
    return kinds.contains(BranchPrediction.AnonymousAlias);
  }

  public boolean isExpandAsterisk() {
    return kinds.contains(BranchPrediction.ExpandAsterisk);
  }

  public boolean isAppendNestedQueryTableName() {
    return kinds.contains(BranchPrediction.AppendNestedQueryTableName);
  }

  public boolean isRightJoin() {
    return kinds.contains(BranchPrediction.RightJoin);
  }

  public boolean isNestedJoin() {
    return kinds.contains(BranchPrediction.NestedJoin);
  }

  public boolean isEquiInnerJoin() {
    return kinds.contains(BranchPrediction.EquiInnerJoin);
  }

  public boolean isRemoveDistinctIfColumnUnique() {
    return kinds.contains(BranchPrediction.RemoveDistinctIfColumnUnique);
  }

  public boolean isStrExprOrderBy() {
    return kinds.contains(BranchPrediction.StrExprOrderBy);
  }

  public boolean isCriteriaWithSubQuery() {
    return kinds.contains(BranchPrediction.CriteriaWithSubQuery);
  }

  public boolean isSemiAntiJoinExists() {
    return kinds.contains(BranchPrediction.SemiAntiJoinEXISTS);
  }

  public boolean isSemiAntiJoinIn() {
    return kinds.contains(BranchPrediction.SemiAntiJoinIN);
  }

  public boolean isFormulaAlias() {
    return kinds.contains(BranchPrediction.FormulaAlias);
  }

  public boolean isTableExprWithQuery() {
    return kinds.contains(BranchPrediction.TableExprWithQuery);
  }

  public boolean isConstantColumn() {
    return kinds.contains(BranchPrediction.ConstantColumn);
  }

  public boolean isDistinct() {
    return kinds.contains(BranchPrediction.Distinct);
  }

  public boolean isReplaceAliasInGroupBy() {
    return kinds.contains(BranchPrediction.ReplaceAliasInGroupBy);
  }

  public boolean isReplaceAliasInOrderBy() {
    return kinds.contains(BranchPrediction.ReplaceAliasInOrderBy);
  }

  public boolean isReplaceByAliasInGroupBy() {
    return kinds.contains(BranchPrediction.ReplaceByAliasInGroupBy);
  }

  public boolean isReplaceByAliasInOrderBy() {
    return kinds.contains(BranchPrediction.ReplaceByAliasInOrderBy);
  }

  public boolean isCountDistinct() {
    return kinds.contains(BranchPrediction.Count_Distinct);
  }

  public boolean isCriteriaInJoin() {
    return kinds.contains(BranchPrediction.CriteriaInJoin);
  }

  public boolean isPredictTrue() {
    return kinds.contains(BranchPrediction.PredictTrue);
  }

  public boolean isCriteriaWithNot() {
    return kinds.contains(BranchPrediction.CriteriaWithNot);
  }

  public boolean isCriteria() {
    return kinds.contains(BranchPrediction.Criteria);
  }

  public boolean isMinimizeCriteria() {
    return kinds.contains(BranchPrediction.MinimizeCriteria);
  }

  public boolean isWrapSubExpr() {
    return kinds.contains(BranchPrediction.WrapSubExpr);
  }

  public boolean isFixUniqueAlias() {
    return kinds.contains(BranchPrediction.FixUniqueAlias);
  }

  public boolean isUniqueAlias() {
    return kinds.contains(BranchPrediction.UniqueAlias);
  }

  public boolean isFunctionSubstitute() {
    return kinds.contains(BranchPrediction.FunctionSubstitute);
  }

  public boolean isCoreFunctionSubstitute() {
    return kinds.contains(BranchPrediction.CoreFunctionSubstitute);
  }

  public boolean isResolveTableAlias() {
    return kinds.contains(BranchPrediction.ResolveTableAlias);
  }

  public boolean isDummyTable() {
    return kinds.contains(BranchPrediction.DummyTable);
  }

  public boolean isResolveObjectNames() {
    return kinds.contains(BranchPrediction.ResolveObjectNames);
  }

  public boolean isAnnotateTableName() {
    return kinds.contains(BranchPrediction.AnnotateTableName);
  }

  public boolean isEmptyGroupBy() {
    return kinds.contains(BranchPrediction.EmptyGroupBy);
  }

  public boolean isFullOuterJoin() {
    return kinds.contains(BranchPrediction.FullOuterJoin);
  }

  public boolean isReplaceAliasInProjection() {
    return kinds.contains(BranchPrediction.ReplaceAliasInProjection);
  }

  public boolean isReplaceOrLogicalOperatorWithInClause() {
    return kinds.contains(BranchPrediction.ReplaceOrLogicalOperatorWithInClause);
  }
}
