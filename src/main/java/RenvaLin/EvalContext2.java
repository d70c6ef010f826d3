package RenvaLin;

/**
 * What a function gets to evaluate with (FunctionDefinition.evaluate).
 */
interface EvalContext2 {
  /** Converts values to the types the function needs. */
  Converter getConverter();
}
