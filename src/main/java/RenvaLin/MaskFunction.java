/*
 * Implements MASK(input, mask_character[, start[, end]]): it keeps start characters at the front
 * and end characters at the back and replaces everything between with the single mask character.
 * Null or blank input or mask character gives null, and negative indexes or a multi-character mask
 * raise errors.
 */
package RenvaLin;

import java.sql.Types;

public class MaskFunction extends BaseSqlFunction {

  public MaskFunction() {
    super("MASK", Types.VARCHAR,  2,4);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] parameters) throws Exception {
    checkArgs(parameters);
    if (this.isNull(parameters[0]) || isNull(parameters[1]))
      return null;

    String input =  converter.asString(parameters[0],(String)null);
    if (StringUtil.isBlank(input))
      return null;

    String maskCharacter = (converter.asString(parameters[1],(String)null));
    if (StringUtil.isBlank(maskCharacter))
      return null;

    if (maskCharacter.length() > 1)
      throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("The value for mask_character must be a single character"), new Object[0]);

    int start = 0;
    if (parameters.length >2) {
      start = converter.asInt(parameters[2],0);
      if (start < 0)
        throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("You must provide a positive number for {0} index.",new Object[] { "start" }), new Object[0]);
    }
    int end = 0;
    if (parameters.length > 3)  {
      end = converter.asInt(parameters[3],0);
      if (end < 0)
        throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("You must provide a positive number for {0} index.",new Object[] { "end" }), new Object[0]);
    }
    // Example: 1234567890 with mask *, start 2 and end 3 gives maskend 7 and maskLength 5, so the
    // result is 12*****890. When start plus end covers the whole input, maskLength is below 1 and
    // the input comes back unchanged.
    int maskend = input.length() - end;
    int maskLength = maskend - start;
    if (maskLength < 1)
      return input;

    StringBuilder result = new StringBuilder(input.substring(0,start));
    for(int i = 0; i < maskLength  ; i++){
      result.append(maskCharacter);
    }
    if (end > 0)
      result.append(input.substring(input.length() - end));
    return result.toString();
  }

}
