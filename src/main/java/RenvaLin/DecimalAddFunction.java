/*
 * Increments a decimal string: it adds the first parameter, or 1 when there is none, to the input,
 * passing ZERO and ONE as the fallbacks to parseDecimal. For example, "2.5" with no parameters
 * sums to 3.5 before formatting.
 */
package RenvaLin;

import java.math.BigDecimal;

public class DecimalAddFunction extends AbstractFunction implements Function {
    @Override
    public String evaluate(String value, String[] parms) throws ProviderException {
        BigDecimal op1 = StringUtil.parseDecimal(value, BigDecimal.ZERO);
        BigDecimal op2 = BigDecimal.valueOf(1L);

        if (parms != null && parms.length > 0) {
            value = parms[0];
            op2 = StringUtil.parseDecimal(value, BigDecimal.ONE);
        }

        return StringUtil.formatDecimal(op1.add(op2));
    }
}
