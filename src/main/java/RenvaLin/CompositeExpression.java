package RenvaLin;

/**
 * An expression whose values are made of parts (a row, a list): the types of its parts.
 */
interface CompositeExpression {
  TypeInfo[] getComponentTypes(EvalContext context) throws Exception;
}
