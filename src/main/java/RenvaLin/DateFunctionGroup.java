/*
 * Declares a FunctionGroup subclass that adds no members or behavior of its own.
 */
package RenvaLin;

public class DateFunctionGroup
  extends FunctionGroup
{}
