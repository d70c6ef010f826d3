/*
 * Runs a ScriptContext statement through FormulaEvaluationContext.runStatement and returns its
 * EvalRow. The statement is logged when QueryTrace is enabled, and QueryTrace.finish is called on
 * both success and failure.
 */
package RenvaLin;

public class QueryExecutor
{
  private ScriptContext query;
  private FormulaEvaluationContext executor;
  private boolean scrollable;

  public QueryExecutor(FormulaEvaluationContext executor,
		       ScriptContext query, boolean scrollable)
  {
    this.query = query;
    this.executor = executor;
    this.scrollable = scrollable;
  }

  public EvalRow execute(int parFetchSize)  throws  Exception
  {
    EvalRow result = null;
    Exception exc = null;

    try
    {
      boolean debug = QueryTrace.enabled;
      if (debug)
        QueryTrace.log("*** Turned into the query ***\n\t" + query.getStatement());
      // The third argument is the negation of scrollable.
      result = executor.runStatement(query, parFetchSize, !scrollable);
    }
    catch (Exception x)
    {
      exc = x;
      throw x;
    }
    finally
    {
      // Receives a null exception on success and a null result on failure; the exception is
      // rethrown unchanged.
      QueryTrace.finish(exc, result);
    }

    return result;
  }
}
