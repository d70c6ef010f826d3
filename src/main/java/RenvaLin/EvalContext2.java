package RenvaLin;

/**
 * What a function gets to evaluate with (FunctionDefinition.evaluate).
 */
interface EvalContext2 {
  /** Converts values to the types the function needs. */
  Converter getConverter();

  /** Compares values as SQL does (GREATEST, NULLIF). */
  default ValueComparer getComparer() {
    return new ValueComparer(getConverter());
  }

  /** The type the value being evaluated is to have (ISNULL converts to it), null when not known. */
  default TypeInfo getTypeInfo() {
    return null;
  }
}
