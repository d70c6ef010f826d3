/*
 * Parses and sorts the values, then takes the middle one or the mean of the middle pair.
 */
package RenvaLin;

import java.util.Arrays;

/**
 * Returns the median of the numeric values; unparsable values count as 0.
 *
 */

public class MedianAggregate implements Function {
	@Override
	public String evaluate(String[] o, String config[]) throws ProviderException {
		double num[] = new double[o.length];
		for (int i = 0; o != null && i < o.length; i++) {
			num[i] = StringUtil.toDouble(o[i], 0.00);
		}
		java.util.Arrays.sort(num);
		double median = 0.0;
		// Five values take index 2. Four values {1,3,5,9} average indices 1 and 2, giving 4. An
		// empty input returns 0.
		if (num.length % 2 == 1)
			median = num[(num.length - 1) / 2];
		else if (num.length > 0) {
			int i = num.length / 2;
			median = (num[i - 1] + num[i]) / 2.00;
		}
		return StringUtil.formatNumber(median);
	}

}
