package RenvaLin;

/** 
 * Checks whether every character of the passed value is lower case.
 * <br><br>
 * Returns the first auxiliary value (default "true") if it is, otherwise the
 * second auxiliary value (default "false"). An empty value yields the second.
 */

public class LowerCaseCheckFunction extends AbstractFunction implements Function 
{		
	
	@Override
	public String evaluate(String value, String[] auxValues) throws ProviderException 
	{
	  // A missing or short auxValues array falls back to "true" and "false".
	  String trueVal = (auxValues == null || auxValues.length < 1) ? "true" : auxValues[0];
	  String falseVal = (auxValues == null || auxValues.length < 2) ? "false" : auxValues[1];
	  
	  if( StringUtil.isEmpty(value) )
	    return falseVal;
	  for(int i=0; i<value.length(); i++) {
	    // Digits, spaces and punctuation are not lower case, so "abc1" yields the false value.
	    if( !Character.isLowerCase(value.charAt(i)) ) {
	      return falseVal;
	    }
	  }
	  return trueVal;
	}
	
}
