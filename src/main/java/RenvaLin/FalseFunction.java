package RenvaLin;

/**
 * FALSE(): the logical value FALSE.
 */
class FalseFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "FALSE";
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
    public Object evaluate(Object[] args, boolean is1904) {
        return Boolean.FALSE;
    }
}
