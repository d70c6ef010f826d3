package RenvaLin;

/**
 * ISODD(number): TRUE when the integer part of number is odd; #VALUE! for no number.
 */
class IsOddFunction extends IsEvenFunction {
    @Override
    public String getName() {
        return "ISODD";
    }

    @Override
    protected boolean isOddTest() {
        return true;
    }
}
