package RenvaLin;

/**
 * Excel <code>YEAR</code>: the year of a date or serial number; the same function as its French
 * name ANNEE.
 */
class YearFunction3 extends YearFunction2 {
  @Override
  public String getName() {
    return "YEAR";
  }
}
