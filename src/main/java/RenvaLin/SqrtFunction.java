package RenvaLin;

public class SqrtFunction extends AbstractFunction implements Function {

    @Override
    public String evaluate(String name, String[] args) throws ProviderException {
        double value = StringUtil.toDouble(name, 0.0);
        return StringUtil.formatNumber(Math.sqrt(value));
    }
}
