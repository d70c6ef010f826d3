/*
 * Exposes a render context through the variable-scope interface. Reading a name returns that
 * collection flattened into one key=value string, listing names returns the context's scope keys,
 * and writing is limited to two output settings. Filtered copies share the same render context and
 * differ only in namePattern.
 */
package RenvaLin;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A value scope wrapper for the render context.
 *
 */
class ContextVariables extends BaseContext {
	/**
	 * A second filter that getNames applies on top of the caller's pattern; createFiltered sets
	 * it.
	 */
	public String namePattern = "*";
	private RenderContext context = null;

	@Override
	public void setValue(String name, String value) throws ProviderException {
		// The name must contain settings:, and the text after that prefix picks the option; for
		// example, settings:outputformat sets the output format.
		if (name.indexOf("settings:") == -1) {
			throw new ProviderException("rsb:context", "You can only change the settings using the context object.");
		}

		String optionName = StringUtil.normalize(name.substring("settings:".length()));

		if (optionName.equals("outputformat")) {
			context.settings.outputFormat = value;
		} else if (optionName.equals("outputformatoptions")) {
			context.settings.outputFormatOptions = value;
		} else {
			throw new ProviderException("rsb:context", "Invalid setting " + name);
		}
	}

	/**
	 * Construct a context variable wrapper.
	 * 
	 * @param rc
	 *            the rendering context
	 */
	public ContextVariables(RenderContext rc) {
		super();
		this.context = rc;
		// getValue answers this name with the literal CONTEXT.
		this.name = "_context";
	}

	@Override
	public EntityContext createFiltered(String pattern, boolean deep) {
		ContextVariables dest = new ContextVariables(context);
		dest.namePattern = pattern;
		return dest;
	}

	@Override
	public String getValue(String name, boolean allArguments) {
		if (name.equals("_context")) {
			return "CONTEXT";
		}

		// A missing collection yields an empty string. For example, a single a=1 plus two values x
		// and y under b give a=1,b#1=x,b#2=y: repeated keys are numbered from 1, and null values
		// print as empty.
		EntityContext ms = context.getCollection(name);
		String value = "";

		if (ms != null) {
			Vector vect = ms.getNames("*");

			for (int i = 0; i < vect.size(); i++) {
				if (i != 0)
					value += ",";
				String key = (String) vect.get(i);
				int occurrences = ms.count(key);
				if (occurrences <= 1) {
					String entry = ms.getValue(key);
					if (entry == null)
						entry = "";
					value += key;
					value += "=" + entry;
				} else {
					for (int j = 1; j <= occurrences; j++) {
						if (j != 1)
							value += ",";
						String entry;
						entry = ms.getValueAt(key, j);
						if (entry == null)
							entry = "";
						value += key + "#" + j;
						value += "=" + entry;
					}
				}
			}
		}

		return value;
	}

	@Override
	public Vector getNames(String pattern, boolean deep) {
		if (pattern == null)
			pattern = "*";

		Vector dest = new Vector();
		Enumeration e = context.getScopes().keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			// A key must match both patterns; a null pattern was already turned into * above.
			if (StringUtil.matchesPattern(key, pattern) && StringUtil.matchesPattern(key, namePattern)) {
				dest.add(key);
			}
		}

		return dest;
	}	
}
