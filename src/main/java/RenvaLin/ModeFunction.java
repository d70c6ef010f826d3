/*
 * Counts how often each input string occurs and keeps the strings with the top count. It parses
 * them as doubles (0.0 if not numeric), sorts them ascending and returns the choice-th one
 * formatted; a missing, unparsable or below-1 choice means 1.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Calculates the mode of one or more values. The optional parameter chooses
 * which of several modes (in ascending order) is returned.
 */
public class ModeFunction implements Function {

	@Override
	public String evaluate(String[] value, String[] parms) throws ProviderException {
		ArrayList noDups = new ArrayList();
		int choice = 1;
		if (parms != null && parms.length > 0) {
			choice = StringUtil.toInt(parms[0], 1);
			if (choice < 1) {
				choice = 1;
			}
		}
		Hashtable hs = new Hashtable();
		int highest = 0;
		for (int i = 0; value != null && i < value.length; i++) {
			String key = value[i];
			int amount = 1;
			if (hs.containsKey(key)) {
				amount = StringUtil.toInt(hs.get(key).toString(), 0);
				amount++;
			}
			hs.put(key, amount);
			if (amount > highest) {
				highest = amount;
			}
		}
		Enumeration e = hs.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (highest == StringUtil.toInt(hs.get(key).toString())) {
				noDups.add(key);
			}
		}
		double[] modes = new double[noDups.size()];
		for (int i = 0; i < noDups.size(); i++) {
			modes[i] = StringUtil.toDouble(noDups.get(i).toString(), 0.0);
		}
		Arrays.sort(modes);
		// Returns "" when value is null, when every value is distinct, or when choice exceeds the
		// number of modes, e.g. {3,1,3,1,2}: 1 and 3 occur twice, modes are [1,3], choice 2 gives
		// 3.
		if (value != null && hs.size() != value.length && modes.length >= choice) {
			double mode = modes[choice - 1];
			return StringUtil.formatNumber(mode);
		}
		else {
			return "";
		}

	}
}
