package RenvaLin;

/**
 * OR(logical1, ...): TRUE when any logical value is TRUE (rules as AND).
 */
class OrFunction extends AndFunction {
    @Override
    public String getName() {
        return "OR";
    }

    @Override
    protected boolean getIdentity() {
        return false;
    }
}
