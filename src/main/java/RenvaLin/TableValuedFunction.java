package RenvaLin;

/**
 * A function whose value is a table: how many arguments it takes and columns it gives at most, and
 * the definitions of its overloads.
 */
interface TableValuedFunction extends FunctionDefinition {
  int getMaxArgumentCount();

  int getMaxOutputCount();

  FunctionDefinition[] getOverloads();
}
