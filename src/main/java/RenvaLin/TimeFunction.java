/*
 * Builds a time string from five numeric string parameters: hour, minute, second, fraction and
 * precision. Each parameter is parsed separately, so a bad one gets its own error. Hour, minute,
 * second and precision are then range-checked, and the parts are joined as H:M:S with an optional
 * fraction.
 */
package RenvaLin;

public class TimeFunction extends ScalarFunction implements Function
   {
   /** Build a time string from hour, minute, second, fraction and precision. */
   @Override
   public String evaluate(String[] params) throws ProviderException 
      {
      // The count is checked before any parsing, so a short array fails here rather than with an
      // index error.
      if (params.length != 5) throw ExceptionMessages.newException(StringUtil.nameOf(this), "You must set five parameters.", new Object[0]);

      int hours = 0;
      try
         {
         hours = Integer.parseInt(params[0]);
         }
      catch (Exception exc)
         {
         throw ExceptionMessages.newException(StringUtil.nameOf(this), "Hour is not a valid value.", new Object[0]);
         }
      int minutes = 0;
      try
         {
         minutes = Integer.parseInt(params[1]);
         }
      catch (Exception exc)
         {
         throw ExceptionMessages.newException(StringUtil.nameOf(this), "Minutes is not a valid value.", new Object[0]);
         }
      int seconds = 0;
      try
         {
         seconds = Integer.parseInt(params[2]);
         }
      catch (Exception exc)
         {
         throw ExceptionMessages.newException(StringUtil.nameOf(this), "Seconds is not a valid value.", new Object[0]);
         }
      int fraction = 0;
      try
         {
         fraction = Integer.parseInt(params[3]);
         }
      catch (Exception exc)
         {
         throw ExceptionMessages.newException(StringUtil.nameOf(this), "Fraction is not valid.", new Object[0]);
         }
      int precision = 0;
      try
         {
         precision = Integer.parseInt(params[4]);
         }
      catch (Exception exc)
         {
         throw ExceptionMessages.newException(StringUtil.nameOf(this), "Precision parameter is not valid.", new Object[0]);
         }
      // Fraction has no range check; only its digits are shaped by precision below.
      if (hours < 0 || hours > 23) throw new ProviderException(StringUtil.nameOf(this), "Value of hour does not fall into the valid range.");
      if (minutes < 0 || minutes > 59) throw new ProviderException(StringUtil.nameOf(this), "Value of minute does not fall into the valid range.");
      if (seconds < 0 || seconds > 59) throw new ProviderException(StringUtil.nameOf(this), "Value of seconds does not fall into the valid range.");
      if (precision < 0 || precision > 7) throw new ProviderException(StringUtil.nameOf(this), "Value of precision does not fall into the valid range.");
      
      // Parts are not zero-padded: hour 9, minute 5, second 3 gives "9:5:3".
      String retVal = hours + ":" + minutes + ":" + seconds;
      
      String frac = fraction + "";
      
      // Precision decides the fraction's width. Fraction 5 with precision 3 pads to "500", and
      // fraction 123456 with precision 2 truncates to "12". A precision equal to the digit count
      // leaves the fraction as it is, and precision 0 drops it.
      if (precision > frac.length()) {
         int x = precision - frac.length();
         while (x > 0) {
            frac += "0";
            --x;
            }
         }
      else if (precision <= 0) frac = "";
      else frac = frac.substring(0, precision);
      
      // An empty fraction adds no dot, so precision 0 yields plain "9:5:3".
      if (frac.length() > 0) 
         retVal += "." + frac;
      
      return retVal;
      }
   }
