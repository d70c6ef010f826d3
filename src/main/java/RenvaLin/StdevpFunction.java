package RenvaLin;

/**
 * STDEVP(number1, ...): the standard deviation of a whole population.
 */
class StdevpFunction extends StdevFunction {
    @Override
    protected int getMode() {
        return 1;
    }

    @Override
    public String getName() {
        return "STDEVP";
    }
}
