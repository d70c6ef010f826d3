package RenvaLin;

/**
 * VARP(number1, ...): the variance of a whole population.
 */
class VarpFunction extends StdevFunction {
    @Override
    protected int getMode() {
        return 3;
    }

    @Override
    public String getName() {
        return "VARP";
    }
}
