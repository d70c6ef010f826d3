package RenvaLin;

/**
 * Finds custom comparison operator.
 */
public class CustomCompareOperator extends BaseCompareOperator {

    @Override
    public String findOperator(ConnectionInfo qc) throws Exception {
        String[] customCompare = DialectConfig.properties.getValues(Capability.SQLDialectCustomCompareOp);
        if(customCompare!=null) {
            SqlToken current = qc.currentToken();
            for (String op : customCompare) {
                if (current.equalsText(op))
                    return op;
            }
        }
        return null;
    }

}
