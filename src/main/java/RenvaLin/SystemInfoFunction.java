package RenvaLin;

import java.util.Properties;

/**
 * Scripting function that returns information about the system 
 * on which the process is running.
 */
public class SystemInfoFunction extends AbstractFunction implements Function
{
	/**
	 * Constructor.
	 */
	public SystemInfoFunction()
	{}
	
	/**
	 * Calls the system information function.
	 * 
	 * @param value
	 * 		The value that invoked the function.
	 * 
	 * @param args
	 * 		The arguments of the function.
	 * 
	 * @return The calculated function value.
	 */
	@Override
	public String evaluate(String value, String[] args)
			throws ProviderException
	{
		String retval = "";
		// No option, an empty option and an unknown option all return "java".
		if (args.length < 1)
			return "java";
		String option = args[0];
		if (StringUtil.isEmpty(option))
			return "java";
		Properties props = System.getProperties();
		// Matching is case-insensitive, using the default locale.
		option = option.toLowerCase();
		// getProperty returns null for an unset property, so the result can be null.
		if (option.equals("version"))
			retval = props.getProperty("java.version");
		else if (option.equals("osversion"))
			retval = props.getProperty("os.version");
		else if (option.equals("osname"))
			retval = props.getProperty("os.name");
		else if (option.equals("username"))
			retval = props.getProperty("user.name");
		else if (option.equals("majorversion"))
			retval = props.getProperty("java.specification.version");
		else
			retval = "java";
		return retval;
	}
}
