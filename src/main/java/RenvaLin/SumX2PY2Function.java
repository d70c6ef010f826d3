package RenvaLin;

/**
 * SUMX2PY2(array_x, array_y): the sum of x^2 + y^2 over the pairs of numbers.
 */
class SumX2PY2Function extends SumX2MY2Function {
    @Override
    public String getName() {
        return "SUMX2PY2";
    }

    @Override
    protected double term(double x, double y) {
        return x * x + y * y;
    }
}
