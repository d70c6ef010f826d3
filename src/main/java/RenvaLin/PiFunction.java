/*
 * Implements the spreadsheet PI function, which takes no arguments and returns Math.PI boxed as a
 * Double.
 */
package RenvaLin;

/**
 * Excel <code>PI</code> function.
 *
 *
 */
class PiFunction extends ContextFreeFunction {

  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    return new Double(Math.PI);
  }

  @Override
  public int getMaxArgs() {
    return 0;
  }

  @Override
  public int getMinArgs() {
    return 0;
  }

  @Override
  public String getName() {
    return "PI";
  }
}
