package RenvaLin;

/**
 * SUMXMY2(array_x, array_y): the sum of (x - y)^2 over the pairs of numbers.
 */
class SumXMY2Function extends SumX2MY2Function {
    @Override
    public String getName() {
        return "SUMXMY2";
    }

    @Override
    protected double term(double x, double y) {
        return (x - y) * (x - y);
    }
}
