/*
 * Compares the current token with the custom comparison operators listed in the provider
 * capabilities. It returns the first one whose text matches, or null when none are configured or
 * none match.
 */
package RenvaLin;

/**
 * Finds custom comparison operator.
 */
public class CustomCompareOperator extends BaseCompareOperator {

    @Override
    public String findOperator(SqlTokenizer qc) throws Exception {
        String[] customCompare = ExcelProvider.capabilities.getValues(Capability.SQLDialectCustomCompareOp);
        if(customCompare!=null) {
            SqlToken current = qc.current();
            for (String op : customCompare) {
                if (current.equalsText(op))
                    return op;
            }
        }
        return null;
    }

}
