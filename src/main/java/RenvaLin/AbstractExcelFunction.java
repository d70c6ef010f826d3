package RenvaLin;

/**
 * A worksheet function the engine knows by name only: it takes any number of arguments and its
 * value is #NAME?, as Excel gives for a function it cannot calculate.
 */
abstract class AbstractExcelFunction extends ContextFreeFunction {
    private String name = "";

    protected AbstractExcelFunction() {
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    @Override
    public int getMinArgs() {
        return 0;
    }

    @Override
    public int getMaxArgs() {
        return 255;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        return ErrorValues.NAME_ERROR;
    }
}
