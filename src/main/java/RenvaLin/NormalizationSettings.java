package RenvaLin;

import java.util.EnumSet;
import java.util.List;

/**
 * The statement normalizations a provider asks the engine for (the capability
 * NormalizationOptions, a list of names of NormalizationOption): which of NormalizationPipeline's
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

  private final EnumSet<NormalizationOption> kinds;
  private boolean changes;

  private NormalizationSettings(EnumSet<NormalizationOption> kinds) {
    this.kinds = kinds;
  }

  /** The settings of the normalizations named (in any case); a name no normalization has is an error. */
  public static NormalizationSettings fromOptions(String[] names) throws ProviderException {
    EnumSet<NormalizationOption> kinds = EnumSet.noneOf(NormalizationOption.class);
    for (int i = 0; names != null && i < names.length; i++) {
      if (StringUtil.isEmpty(names[i])) {
        continue;
      }
      NormalizationOption b = NormalizationOption.find(names[i].trim());
      if (b == null) {
        throw new ProviderException("NormalizationOptions", Messages.format("There is no normalization named {0}.", names[i]));
      }
      kinds.add(b);
    }
    return new NormalizationSettings(kinds);
  }

  /** Whether the normalization is asked for. */
  public boolean isEnabled(NormalizationOption kind) {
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
    return kinds.contains(NormalizationOption.ImplicitCommaJoin);
  }

  public boolean isImplicitNaturalJoin() {
    return kinds.contains(NormalizationOption.ImplicitNaturalJoin);
  }

  public boolean isImplicitCrossJoin() {
    return kinds.contains(NormalizationOption.ImplicitCrossJoin);
  }

  public boolean isImplicitInnerJoin() {
    return kinds.contains(NormalizationOption.ImplicitInnerJoin);
  }

  public boolean isConcatFlatten() {
    return kinds.contains(NormalizationOption.ConcatFlatten);
  }

  public boolean isOperationExpression() {
    return kinds.contains(NormalizationOption.OperationExpression);
  }

  public boolean isAnonymousAlias() {
    return kinds.contains(NormalizationOption.AnonymousAlias);
  }

  public boolean isExpandAsterisk() {
    return kinds.contains(NormalizationOption.ExpandAsterisk);
  }

  public boolean isAppendNestedQueryTableName() {
    return kinds.contains(NormalizationOption.AppendNestedQueryTableName);
  }

  public boolean isRightJoin() {
    return kinds.contains(NormalizationOption.RightJoin);
  }

  public boolean isNestedJoin() {
    return kinds.contains(NormalizationOption.NestedJoin);
  }

  public boolean isEquiInnerJoin() {
    return kinds.contains(NormalizationOption.EquiInnerJoin);
  }

  public boolean isRemoveDistinctIfColumnUnique() {
    return kinds.contains(NormalizationOption.RemoveDistinctIfColumnUnique);
  }

  public boolean isStrExprOrderBy() {
    return kinds.contains(NormalizationOption.StrExprOrderBy);
  }

  public boolean isCriteriaWithSubQuery() {
    return kinds.contains(NormalizationOption.CriteriaWithSubQuery);
  }

  public boolean isSemiAntiJoinExists() {
    return kinds.contains(NormalizationOption.SemiAntiJoinEXISTS);
  }

  public boolean isSemiAntiJoinIn() {
    return kinds.contains(NormalizationOption.SemiAntiJoinIN);
  }

  public boolean isFormulaAlias() {
    return kinds.contains(NormalizationOption.FormulaAlias);
  }

  public boolean isTableExprWithQuery() {
    return kinds.contains(NormalizationOption.TableExprWithQuery);
  }

  public boolean isConstantColumn() {
    return kinds.contains(NormalizationOption.ConstantColumn);
  }

  public boolean isDistinct() {
    return kinds.contains(NormalizationOption.Distinct);
  }

  public boolean isReplaceAliasInGroupBy() {
    return kinds.contains(NormalizationOption.ReplaceAliasInGroupBy);
  }

  public boolean isReplaceAliasInOrderBy() {
    return kinds.contains(NormalizationOption.ReplaceAliasInOrderBy);
  }

  public boolean isReplaceByAliasInGroupBy() {
    return kinds.contains(NormalizationOption.ReplaceByAliasInGroupBy);
  }

  public boolean isReplaceByAliasInOrderBy() {
    return kinds.contains(NormalizationOption.ReplaceByAliasInOrderBy);
  }

  public boolean isCountDistinct() {
    return kinds.contains(NormalizationOption.Count_Distinct);
  }

  public boolean isCriteriaInJoin() {
    return kinds.contains(NormalizationOption.CriteriaInJoin);
  }

  public boolean isPredictTrue() {
    return kinds.contains(NormalizationOption.PredictTrue);
  }

  public boolean isCriteriaWithNot() {
    return kinds.contains(NormalizationOption.CriteriaWithNot);
  }

  public boolean isCriteria() {
    return kinds.contains(NormalizationOption.Criteria);
  }

  public boolean isMinimizeCriteria() {
    return kinds.contains(NormalizationOption.MinimizeCriteria);
  }

  public boolean isWrapSubExpr() {
    return kinds.contains(NormalizationOption.WrapSubExpr);
  }

  public boolean isFixUniqueAlias() {
    return kinds.contains(NormalizationOption.FixUniqueAlias);
  }

  public boolean isUniqueAlias() {
    return kinds.contains(NormalizationOption.UniqueAlias);
  }

  public boolean isFunctionSubstitute() {
    return kinds.contains(NormalizationOption.FunctionSubstitute);
  }

  public boolean isCoreFunctionSubstitute() {
    return kinds.contains(NormalizationOption.CoreFunctionSubstitute);
  }

  public boolean isResolveTableAlias() {
    return kinds.contains(NormalizationOption.ResolveTableAlias);
  }

  public boolean isDummyTable() {
    return kinds.contains(NormalizationOption.DummyTable);
  }

  public boolean isResolveObjectNames() {
    return kinds.contains(NormalizationOption.ResolveObjectNames);
  }

  public boolean isAnnotateTableName() {
    return kinds.contains(NormalizationOption.AnnotateTableName);
  }

  public boolean isEmptyGroupBy() {
    return kinds.contains(NormalizationOption.EmptyGroupBy);
  }

  public boolean isFullOuterJoin() {
    return kinds.contains(NormalizationOption.FullOuterJoin);
  }

  public boolean isReplaceAliasInProjection() {
    return kinds.contains(NormalizationOption.ReplaceAliasInProjection);
  }

  public boolean isReplaceOrLogicalOperatorWithInClause() {
    return kinds.contains(NormalizationOption.ReplaceOrLogicalOperatorWithInClause);
  }
}
