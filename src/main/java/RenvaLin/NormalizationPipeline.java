package RenvaLin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class NormalizationPipeline {
   private ArrayList<AbstractSheetProcessor> transforms = new ArrayList();
   private final NormalizationSettings options;
   private final List<Exception> errors;
   private final Context2 context;

   public NormalizationPipeline(NormalizationSettings options, Context2 context, List<Exception> errors) {
      this.options = options;
      this.errors = errors;
      this.context = context;
   }

   public void normalize(Node node) {
      this.addTransforms(this.options);
      if(QueryTrace.enabled) {
         System.out.println("***** Entering normalization *****");
         System.out.println(node.toString());
      }

      Iterator iterator = this.transforms.iterator();

      while(iterator.hasNext()) {
         AbstractSheetProcessor transform = (AbstractSheetProcessor)iterator.next();
         transform.process(node);
         if(QueryTrace.enabled) {
            System.out.println("*****After <" + transform.getContext() + "> *****");
            System.out.println(node.toString());
         }
      }

   }

   private void addTransforms(NormalizationSettings opts) {
      if(opts.isImplicitCommaJoin()) {
         this.addTransform(BranchPrediction.ImplicitCommaJoin);
      } else if(opts.isImplicitNaturalJoin()) {
         this.addTransform(BranchPrediction.ImplicitNaturalJoin);
      } else if(opts.isImplicitCrossJoin()) {
         this.addTransform(BranchPrediction.ImplicitCrossJoin);
      } else if(opts.isImplicitInnerJoin()) {
         this.addTransform(BranchPrediction.ImplicitInnerJoin);
      }

      if(opts.isConcatFlatten()) {
         this.addTransform(BranchPrediction.ConcatFlatten);
      }

      if(opts.isOperationExpression()) {
         this.addTransform(BranchPrediction.OperationExpression);
      }

      if(opts.isAnonymousAlias()) {
         this.addTransform(BranchPrediction.AnonymousAlias);
      }

      if(opts.isExpandAsterisk()) {
         this.addTransform(BranchPrediction.ExpandAsterisk);
      }

      if(opts.isAppendNestedQueryTableName()) {
         this.addTransform(BranchPrediction.AppendNestedQueryTableName);
      }

      if(opts.isRightJoin()) {
         this.addTransform(BranchPrediction.RightJoin);
      }

      if(opts.isNestedJoin()) {
         this.addTransform(BranchPrediction.NestedJoin);
      }

      if(opts.isEquiInnerJoin()) {
         this.addTransform(BranchPrediction.EquiInnerJoin);
      }

      if(opts.isRemoveDistinctIfColumnUnique()) {
         this.addTransform(BranchPrediction.RemoveDistinctIfColumnUnique);
      }

      if(opts.isStrExprOrderBy()) {
         this.addTransform(BranchPrediction.StrExprOrderBy);
      }

      if(opts.isCriteriaWithSubQuery()) {
         this.addTransform(BranchPrediction.CriteriaWithSubQuery);
      }

      if(opts.isSemiAntiJoinExists()) {
         this.addTransform(BranchPrediction.SemiAntiJoinEXISTS);
      }

      if(opts.isSemiAntiJoinIn()) {
         this.addTransform(BranchPrediction.SemiAntiJoinIN);
      }

      if(opts.isFormulaAlias()) {
         this.addTransform(BranchPrediction.FormulaAlias);
      }

      if(opts.isTableExprWithQuery()) {
         this.addTransform(BranchPrediction.TableExprWithQuery);
      }

      if(opts.isRemoveDistinctIfColumnUnique()) {
         this.addTransform(BranchPrediction.RemoveDistinctIfColumnUnique);
      }

      if(opts.isConstantColumn()) {
         this.addTransform(BranchPrediction.ConstantColumn);
      }

      if(opts.isDistinct()) {
         this.addTransform(BranchPrediction.Distinct);
      }

      if(opts.isReplaceAliasInGroupBy()) {
         this.addTransform(BranchPrediction.ReplaceAliasInGroupBy);
      }

      if(opts.isReplaceAliasInOrderBy()) {
         this.addTransform(BranchPrediction.ReplaceAliasInOrderBy);
      }

      if(opts.isReplaceByAliasInGroupBy()) {
         this.addTransform(BranchPrediction.ReplaceByAliasInGroupBy);
      }

      if(opts.isReplaceByAliasInOrderBy()) {
         this.addTransform(BranchPrediction.ReplaceByAliasInOrderBy);
      }

      if(opts.isCountDistinct()) {
         this.addTransform(BranchPrediction.Count_Distinct);
      }

      if(opts.isCriteriaInJoin()) {
         this.addTransform(BranchPrediction.CriteriaInJoin);
      }

      if(opts.isPredictTrue()) {
         this.addTransform(BranchPrediction.PredictTrue);
      }

      if(opts.isCriteriaWithNot()) {
         this.addTransform(BranchPrediction.CriteriaWithNot);
      }

      if(opts.isCriteria()) {
         this.addTransform(BranchPrediction.Criteria);
      }

      if(opts.isMinimizeCriteria()) {
         this.addTransform(BranchPrediction.MinimizeCriteria);
      }

      if(opts.isWrapSubExpr()) {
         this.addTransform(BranchPrediction.WrapSubExpr);
      }

      if(opts.isFixUniqueAlias()) {
         this.addTransform(BranchPrediction.FixUniqueAlias);
      }

      if(opts.isUniqueAlias()) {
         this.addTransform(BranchPrediction.UniqueAlias);
      }

      if(opts.isFunctionSubstitute()) {
         this.addTransform(BranchPrediction.FunctionSubstitute);
      }

      if(opts.isCoreFunctionSubstitute()) {
         this.addTransform(BranchPrediction.CoreFunctionSubstitute);
      }

      if(opts.isResolveTableAlias()) {
         this.addTransform(BranchPrediction.ResolveTableAlias);
      }

      if(opts.isDummyTable()) {
         this.addTransform(BranchPrediction.DummyTable);
      }

      if(opts.isResolveObjectNames()) {
         this.addTransform(BranchPrediction.ResolveObjectNames);
      }

      if(opts.isAnnotateTableName()) {
         this.addTransform(BranchPrediction.AnnotateTableName);
      }

      if(opts.isEmptyGroupBy()) {
         this.addTransform(BranchPrediction.EmptyGroupBy);
      }

      if(opts.isFullOuterJoin()) {
         this.addTransform(BranchPrediction.FullOuterJoin);
      }

      if(opts.isReplaceAliasInProjection()) {
         this.addTransform(BranchPrediction.ReplaceAliasInProjection);
      }

      if(opts.isReplaceOrLogicalOperatorWithInClause()) {
         this.addTransform(BranchPrediction.ReplaceOrLogicalOperatorWithInClause);
      }

   }

   // creates the transform that implements the given kind and appends it to the pipeline
   private void addTransform(BranchPrediction kind) {
      switch(kind) {
      case FormulaAlias:
         this.transforms.add(new FormulaAliasTransform(this.context, this.errors));
         break;
      case Criteria:
         this.transforms.add(new CriteriaTransform(this.context, this.errors));
         break;
      case Distinct:
         this.transforms.add(new DistinctTransform(this.context, this.errors));
         break;
      case RightJoin:
         this.transforms.add(new RightJoinTransform(this.context, this.errors));
         break;
      case ConstantColumn:
         this.transforms.add(new ConstantColumnTransform(this.context, this.errors));
         break;
      case EquiInnerJoin:
         this.transforms.add(new EquiJoinOperator(this.context, this.errors));
         break;
      case NestedJoin:
         this.transforms.add(new NestedJoinTransform(this.context, this.errors));
         break;
      case CriteriaInJoin:
         this.transforms.add(new CriteriaInJoinTransform(this.context, this.errors));
         break;
      case SemiAntiJoinEXISTS:
         this.transforms.add(new SemiAntiJoinExistsTransform(this.context, this.errors));
         break;
      case SemiAntiJoinIN:
         this.transforms.add(new SemiAntiJoinInTransform(this.context, this.errors));
         break;
      case PredictTrue:
         this.transforms.add(new ErrorCollectingProcessor(this.context, this.errors));
         break;
      case MinimizeCriteria:
         this.transforms.add(new MinimizeCriteriaTransform(this.context, this.errors));
         break;
      case CriteriaWithNot:
         this.transforms.add(new CriteriaWithNotTransform(this.context, this.errors));
         break;
      case OperationExpression:
         this.transforms.add(new OperationExpressionTransform(this.context, this.errors));
         break;
      case ExpandAsterisk:
         this.transforms.add(new ExpandAsteriskTransform(this.context, this.errors));
         break;
      case WrapSubExpr:
         this.transforms.add(new WrapSubExprTransform(this.context, this.errors));
         break;
      case Count_Distinct:
         this.transforms.add(new CountDistinctTransform(this.context, this.errors));
         break;
      case AppendNestedQueryTableName:
         this.transforms.add(new AppendNestedQueryTableNameTransform(this.context, this.errors));
         break;
      case CriteriaWithSubQuery:
         this.transforms.add(new CriteriaWithSubQueryTransform(this.context, this.errors));
         break;
      case ImplicitCrossJoin:
      case ImplicitNaturalJoin:
      case ImplicitCommaJoin:
      case ImplicitInnerJoin:
         this.transforms.add(new ImplicitJoinRule(kind, this.context, this.errors));
         break;
      case FixUniqueAlias:
         this.transforms.add(new FixUniqueAliasTransform(this.context, this.errors));
         break;
      case UniqueAlias:
         this.transforms.add(new UniqueAliasTransform(this.context, this.errors));
         break;
      case ConcatFlatten:
         this.transforms.add(new ConcatFlattenVisitor(this.context, this.errors));
         break;
      case CoreFunctionSubstitute:
         this.transforms.add(new ReferenceCollector(BranchPrediction.CoreFunctionSubstitute, this.context, this.errors, FunctionRegistry2.secondaryList));
         break;
      case ReplaceByAliasInOrderBy:
      case ReplaceByAliasInGroupBy:
         this.transforms.add(new ReplaceByAliasTransform(this.context, this.errors, kind));
         break;
      case ReplaceAliasInGroupBy:
      case ReplaceAliasInOrderBy:
         this.transforms.add(new ReplaceAliasTransform(this.context, this.errors, kind));
         break;
      case EmptyGroupBy:
         this.transforms.add(new EmptyGroupByTransform(this.context, this.errors));
         break;
      case FunctionSubstitute:
         this.transforms.add(new ReferenceCollector(BranchPrediction.FunctionSubstitute, this.context, this.errors, FunctionRegistry2.primaryList));
         break;
      case AnnotateTableName:
         this.transforms.add(new AnnotateTableNameTransform(this.context, this.errors));
         break;
      case ResolveTableAlias:
         this.transforms.add(new TableAliasResolver(this.context, this.errors));
         break;
      case StrExprOrderBy:
         this.transforms.add(new StrExprOrderByTransform(this.context, this.errors));
         break;
      case ResolveObjectNames:
         this.transforms.add(new ObjectNameResolver(this.context, this.errors));
         break;
      case AnonymousAlias:
         this.transforms.add(new AnonymousAliasTransform(this.context, this.errors));
         break;
      case FullOuterJoin:
         this.transforms.add(new FullOuterJoinTransform(this.context, this.errors));
         break;
      case RemoveDistinctIfColumnUnique:
         this.transforms.add(new DistinctUniqueRemover(this.context, this.errors));
         break;
      case ReplaceOrLogicalOperatorWithInClause:
         this.transforms.add(new OrToInClauseTransform(this.context, this.errors));
         break;
      case DummyTable:
         this.transforms.add(new DummyTableTransform(this.errors));
         break;
      case ReplaceAliasInProjection:
         this.transforms.add(new ReplaceAliasInProjectionTransform(this.context, this.errors));
         break;
      case TableExprWithQuery:
         this.transforms.add(new TableExprWithQueryTransform(kind, this.context, this.errors));
      }

   }
}
