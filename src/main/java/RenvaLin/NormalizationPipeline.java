/*
 * Builds an ordered list of query tree transforms from a NormalizationSettings object and applies
 * them one after another to a single root node. addTransforms decides which transforms run, and in
 * what order, by testing the settings flags in a fixed sequence. addTransform maps each option
 * kind to the object that implements it. Every transform is built with the same context and the
 * same error list, so they share that state with each other and with the caller. Transforms run in
 * the order they were added.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class NormalizationPipeline {
   /**
    * Filled by addTransforms at the start of normalize, then iterated in insertion order.
    */
   private ArrayList<AbstractSheetProcessor> transforms = new ArrayList();
   /**
    * Read only by addTransforms, so the flags in effect when normalize runs decide the transform
    * list.
    */
   private final NormalizationSettings options;
   /**
    * The caller's list, handed unchanged to every transform rather than copied.
    */
   private final List<Exception> errors;
   private final Context2 context;

   /**
    * Only stores its arguments; no transforms exist until normalize is called.
    */
   public NormalizationPipeline(NormalizationSettings options, Context2 context, List<Exception> errors) {
      this.options = options;
      this.errors = errors;
      this.context = context;
   }

   public void normalize(Node node) {
      // The transform list is built here, at call time, not in the constructor.
      this.addTransforms(this.options);
      // With tracing on, the whole tree is printed before the first transform and again after each
      // one, labelled with that transform's getContext value.
      if(QueryTrace.enabled) {
         System.out.println("***** Entering normalization *****");
         System.out.println(node.toString());
      }

      // An empty transform list leaves the node untouched apart from the trace output.
      Iterator iterator = this.transforms.iterator();

      while(iterator.hasNext()) {
         AbstractSheetProcessor transform = (AbstractSheetProcessor)iterator.next();
         // Every transform receives the same root node, and no result of process is used here, so
         // a transform's effect must be made on that node.
         transform.process(node);
         if(QueryTrace.enabled) {
            System.out.println("*****After <" + transform.getContext() + "> *****");
            System.out.println(node.toString());
         }
      }

   }

   /**
    * Appends to transforms without clearing it first, so anything the list already holds stays in
    * front.
    */
   private void addTransforms(NormalizationSettings opts) {
      // The implicit join options exclude each other: only the first enabled one, in the order
      // comma, natural, cross, inner, is added, and the rest are ignored.
      if(opts.isImplicitCommaJoin()) {
         this.addTransform(NormalizationOption.ImplicitCommaJoin);
      } else if(opts.isImplicitNaturalJoin()) {
         this.addTransform(NormalizationOption.ImplicitNaturalJoin);
      } else if(opts.isImplicitCrossJoin()) {
         this.addTransform(NormalizationOption.ImplicitCrossJoin);
      } else if(opts.isImplicitInnerJoin()) {
         this.addTransform(NormalizationOption.ImplicitInnerJoin);
      }

      // From here on each enabled flag adds its transform on its own, and the sequence of these
      // checks is the order in which the transforms run.
      if(opts.isConcatFlatten()) {
         this.addTransform(NormalizationOption.ConcatFlatten);
      }

      if(opts.isOperationExpression()) {
         this.addTransform(NormalizationOption.OperationExpression);
      }

      if(opts.isAnonymousAlias()) {
         this.addTransform(NormalizationOption.AnonymousAlias);
      }

      if(opts.isExpandAsterisk()) {
         this.addTransform(NormalizationOption.ExpandAsterisk);
      }

      if(opts.isAppendNestedQueryTableName()) {
         this.addTransform(NormalizationOption.AppendNestedQueryTableName);
      }

      if(opts.isRightJoin()) {
         this.addTransform(NormalizationOption.RightJoin);
      }

      if(opts.isNestedJoin()) {
         this.addTransform(NormalizationOption.NestedJoin);
      }

      if(opts.isEquiInnerJoin()) {
         this.addTransform(NormalizationOption.EquiInnerJoin);
      }

      if(opts.isRemoveDistinctIfColumnUnique()) {
         this.addTransform(NormalizationOption.RemoveDistinctIfColumnUnique);
      }

      if(opts.isStrExprOrderBy()) {
         this.addTransform(NormalizationOption.StrExprOrderBy);
      }

      if(opts.isCriteriaWithSubQuery()) {
         this.addTransform(NormalizationOption.CriteriaWithSubQuery);
      }

      if(opts.isSemiAntiJoinExists()) {
         this.addTransform(NormalizationOption.SemiAntiJoinEXISTS);
      }

      if(opts.isSemiAntiJoinIn()) {
         this.addTransform(NormalizationOption.SemiAntiJoinIN);
      }

      if(opts.isFormulaAlias()) {
         this.addTransform(NormalizationOption.FormulaAlias);
      }

      if(opts.isTableExprWithQuery()) {
         this.addTransform(NormalizationOption.TableExprWithQuery);
      }

      if(opts.isRemoveDistinctIfColumnUnique()) {
         this.addTransform(NormalizationOption.RemoveDistinctIfColumnUnique);
      }

      if(opts.isConstantColumn()) {
         this.addTransform(NormalizationOption.ConstantColumn);
      }

      if(opts.isDistinct()) {
         this.addTransform(NormalizationOption.Distinct);
      }

      if(opts.isReplaceAliasInGroupBy()) {
         this.addTransform(NormalizationOption.ReplaceAliasInGroupBy);
      }

      if(opts.isReplaceAliasInOrderBy()) {
         this.addTransform(NormalizationOption.ReplaceAliasInOrderBy);
      }

      if(opts.isReplaceByAliasInGroupBy()) {
         this.addTransform(NormalizationOption.ReplaceByAliasInGroupBy);
      }

      if(opts.isReplaceByAliasInOrderBy()) {
         this.addTransform(NormalizationOption.ReplaceByAliasInOrderBy);
      }

      if(opts.isCountDistinct()) {
         this.addTransform(NormalizationOption.Count_Distinct);
      }

      if(opts.isCriteriaInJoin()) {
         this.addTransform(NormalizationOption.CriteriaInJoin);
      }

      if(opts.isPredictTrue()) {
         this.addTransform(NormalizationOption.PredictTrue);
      }

      if(opts.isCriteriaWithNot()) {
         this.addTransform(NormalizationOption.CriteriaWithNot);
      }

      if(opts.isCriteria()) {
         this.addTransform(NormalizationOption.Criteria);
      }

      if(opts.isMinimizeCriteria()) {
         this.addTransform(NormalizationOption.MinimizeCriteria);
      }

      if(opts.isWrapSubExpr()) {
         this.addTransform(NormalizationOption.WrapSubExpr);
      }

      if(opts.isFixUniqueAlias()) {
         this.addTransform(NormalizationOption.FixUniqueAlias);
      }

      if(opts.isUniqueAlias()) {
         this.addTransform(NormalizationOption.UniqueAlias);
      }

      // FunctionSubstitute is queued before CoreFunctionSubstitute; both become ReferenceCollector
      // instances that differ only in the function list they receive.
      if(opts.isFunctionSubstitute()) {
         this.addTransform(NormalizationOption.FunctionSubstitute);
      }

      if(opts.isCoreFunctionSubstitute()) {
         this.addTransform(NormalizationOption.CoreFunctionSubstitute);
      }

      if(opts.isResolveTableAlias()) {
         this.addTransform(NormalizationOption.ResolveTableAlias);
      }

      if(opts.isDummyTable()) {
         this.addTransform(NormalizationOption.DummyTable);
      }

      if(opts.isResolveObjectNames()) {
         this.addTransform(NormalizationOption.ResolveObjectNames);
      }

      if(opts.isAnnotateTableName()) {
         this.addTransform(NormalizationOption.AnnotateTableName);
      }

      if(opts.isEmptyGroupBy()) {
         this.addTransform(NormalizationOption.EmptyGroupBy);
      }

      if(opts.isFullOuterJoin()) {
         this.addTransform(NormalizationOption.FullOuterJoin);
      }

      if(opts.isReplaceAliasInProjection()) {
         this.addTransform(NormalizationOption.ReplaceAliasInProjection);
      }

      if(opts.isReplaceOrLogicalOperatorWithInClause()) {
         this.addTransform(NormalizationOption.ReplaceOrLogicalOperatorWithInClause);
      }

   }

   // creates the transform that implements the given kind and appends it to the pipeline
   private void addTransform(NormalizationOption kind) {
      // The switch has no default branch, so a kind without a case would add nothing, with no
      // error.
      switch(kind) {
      // Each case constructs a fresh transform instance and passes it the pipeline's context and
      // error list.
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
      // The EXISTS and IN semi/anti join kinds get separate classes, unlike the implicit join
      // kinds, which share one.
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
      // All four implicit join kinds share ImplicitJoinRule, which is given the kind itself.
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
      // The core variant draws on FunctionRegistry2.secondaryList, while FunctionSubstitute below
      // uses primaryList.
      case CoreFunctionSubstitute:
         this.transforms.add(new ReferenceCollector(NormalizationOption.CoreFunctionSubstitute, this.context, this.errors, FunctionRegistry2.secondaryList));
         break;
      // One class serves both the order-by and group-by variants and is given the kind.
      case ReplaceByAliasInOrderBy:
      case ReplaceByAliasInGroupBy:
         this.transforms.add(new ReplaceByAliasTransform(this.context, this.errors, kind));
         break;
      // Likewise, one ReplaceAliasTransform serves both the group-by and order-by kinds.
      case ReplaceAliasInGroupBy:
      case ReplaceAliasInOrderBy:
         this.transforms.add(new ReplaceAliasTransform(this.context, this.errors, kind));
         break;
      case EmptyGroupBy:
         this.transforms.add(new EmptyGroupByTransform(this.context, this.errors));
         break;
      case FunctionSubstitute:
         this.transforms.add(new ReferenceCollector(NormalizationOption.FunctionSubstitute, this.context, this.errors, FunctionRegistry2.primaryList));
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
      // DummyTableTransform is the only transform built without the shared context; it gets just
      // the error list.
      case DummyTable:
         this.transforms.add(new DummyTableTransform(this.errors));
         break;
      case ReplaceAliasInProjection:
         this.transforms.add(new ReplaceAliasInProjectionTransform(this.context, this.errors));
         break;
      // TableExprWithQueryTransform also receives the kind, unlike the other single-kind
      // transforms.
      case TableExprWithQuery:
         this.transforms.add(new TableExprWithQueryTransform(kind, this.context, this.errors));
      }

   }
}
