package RenvaLin;

/**
 * RAND(): a random number in [0, 1), new on every calculation.
 */
class RandFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "RAND";
    }

    @Override
    public int getMinArgs() {
        return 0;
    }

    @Override
    public int getMaxArgs() {
        return 0;
    }

    @Override
    public boolean isVolatile() {
        return true;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        return Double.valueOf(MathUtil.random.nextDouble());
    }
}
