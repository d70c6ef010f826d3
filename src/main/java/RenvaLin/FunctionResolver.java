package RenvaLin;

/**
 * Contract for a function resolver.  A function can be resolved either
 * by its name and number of arguments or by its parsed argument list.
 */
public interface FunctionResolver
{
  /**
   * resolutions by name, number of arguments
   * @param evaluationSite the evaluation context
   * @param argCount the number of args
   * @param name the function name
   * @return result
   * @throws Exception for problems
   */
  ExecutableStatement resolveWithName(ConnectionBase evaluationSite,int argCount,String name) throws Exception;

  /**
   * resolution by arg list
   * @param evaluationSite the evaluation context
   * @param parsedArgs the list of parsed arguments
   * @return result
   * @throws Exception for problems
   */
  ExecutableStatement resolveWithArgs(ConnectionBase evaluationSite,ArgumentList parsedArgs) throws Exception;
}
