package RenvaLin;

/**
 * TRUE(): the logical value TRUE.
 */
class TrueFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "TRUE";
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
        return Boolean.TRUE;
    }
}
