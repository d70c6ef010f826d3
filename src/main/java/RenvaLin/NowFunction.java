package RenvaLin;

/**
 * NOW(): the current date and time, new on every calculation.
 */
class NowFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "NOW";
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
        return DateUtil.now();
    }
}
