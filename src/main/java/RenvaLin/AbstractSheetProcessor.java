package RenvaLin;

import java.util.List;

abstract class AbstractSheetProcessor
{
   /**
    *
    * @param context SheetProcessorContext
    * @param readect TargetConnect
	* @param errors List
    */
   protected AbstractSheetProcessor(NormalizationOption context,Context2 readect, List<Exception> errors)
   {
      this.context = context;
      this.target = readect;
	  this.errors = errors;
   }

   /**
    * @param source SourceNode
    */
   public void process(Node source)
   {
     // Nodes that accepts() rejects are ignored without error; handle() only ever sees accepted
     // nodes.
     if (!accepts(source)) return;
     handle(source);
   }

   /**
    *
    * @param source SourceNode
    */
   protected abstract void handle(Node source);

	/**
    *
    * @param n SourceNode
    * @return boolean
    */
   protected abstract boolean accepts(Node n);

   /**
    *
    * @param ss SourceNode
    * @return boolean
    */
	protected static boolean isValidTable(Node ss)
	{
		// A table needs an AbstractBlockState node with at least one column and a non-null table
		// name. Any other node type is rejected before its columns are read.
		if (!(ss instanceof AbstractBlockState)) return false;
		boolean v = true;
      if (ss.getColumns().size()==0)
      {
         v = false;
      }
      if (ss.getTableName()==null)
      {
          v = false;
      }
     return v;
	}

    /**
     * 
     * @param ss
     * @return
     */
	protected static boolean isValidRange(Node ss)
	{
		// Only range, view and wildcard nodes qualify. A wildcard may have zero columns, but every
		// kind still needs a table name.
		if (!(ss instanceof RangeNode) && !(ss instanceof ViewNode) && !(ss instanceof WildcardNode)) return false;
      if (ss.getColumns().size()==0 && !(ss instanceof WildcardNode))
      {
          return false;
      }
      if (ss.getTableName()==null)
      {
          return false;
      }
      return true;
	}

   public NormalizationOption getContext() {
      return context;
   }
   
   /**
    * @label source
    * @directed
    * @link aggregationByValue
    * @supplierCardinality 1
    */

   protected final NormalizationOption context;

   /**
    * @label target
    * @directed
    * @link aggregationByValue
    * @supplierCardinality 1
    */

   protected final Context2 target;

   /**
    * @label errors
    * @link aggregationByValue
    * @supplierCardinality 1
    */

   protected final List<Exception> errors;

}
