/*
 * Compares the input with the first parameter as numbers and returns one of two texts for the
 * result.
 */
package RenvaLin;

public class LessThanFunction extends AbstractFunction implements Function {
    
    @Override
    public String evaluate(String value, String[] params) throws ConfigException {
        if (params.length < 1)
            throw new ConfigException( StringUtil.nameOf(this),
                "You must set one parameter.");
                
        double leftOperand = StringUtil.toDouble(value, 0.0);
        double rightOperand = StringUtil.toDouble(params[0], 0.0);
        
        // Optional second and third parameters replace the default results "true" and "false", so
        // value 3 with params {"5","yes","no"} gives "yes".
        String trueValue =  (params!=null && params.length > 1 ? params[1] : "true");
        String falseValue =  (params!=null && params.length > 2 ? params[2] : "false");
        return (leftOperand < rightOperand ? trueValue : falseValue);
    }
    
}
