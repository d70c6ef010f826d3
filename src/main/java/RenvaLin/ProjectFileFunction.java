package RenvaLin;

public class ProjectFileFunction extends AbstractFunction implements Function {
    /**
	 * Calculate based on the parameters, and return the result
	 * @param text Text which is the result of any child functions for this function.
	 * @param params Raw parameters for the function
	 * @return String to be used as replacement text
	 * @throws ConfigException
	 */
	@Override
	public String evaluate(String text, String[] params) throws ConfigException {
		// Ignores text and params and returns the value stored under "file" in the script thread
		// values.
		return ScriptThreadValues.getInstance().getString("file");
    }   
}
