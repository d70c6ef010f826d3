/*
 * Slices text counted from its right end: the first parameter skips that many trailing characters,
 * and the optional second caps how many characters are kept before them; otherwise the whole
 * remaining prefix is kept.
 */
package RenvaLin;

/**
 * Function Right.
 */

public class RightFunction2 extends AbstractFunction implements Function
{
    @Override
    public String evaluate(String text, String [] parameters)
        throws ProviderException
    {
	if (parameters.length < 1)
            throw new ProviderException(StringUtil.nameOf(this),
	                "You must set one parameter.");
			
	int start = StringUtil.toInt(parameters[0], 0);
	
	int ending = -1;
	if (parameters.length > 1)
        {
	    ending = StringUtil.toInt(parameters[1], -1);       	
        }

        if (start >= 0 && text.length() > start)
        {
    	    if (ending < 0)
    	   	text = text.substring(0, text.length() - start);
    	    else
    	    {
    	    	int end = Math.min(text.length(), start + ending);
    	    	
    	   	// For "abcdef" with 1 and 2, end is 3 and this takes substring(3, 5), "de"; a negative
    	   	// start or one not below the length returns the text unchanged.
    	   	text = text.substring(text.length() - end, text.length() - start);
    	    }
        }
        	
        return text;
    }
}
