/*
 * Wraps plain Java objects in typed Value instances, with a shared NULL_VALUE for types it cannot
 * convert.
 */
package RenvaLin;

import java.util.Date;

class Value
   {
   public static final Value NULL_VALUE = new Value(false);
   protected boolean nullable;
   
   protected Value(boolean nullable)
      {
      this.nullable = nullable;
      }

   /**
    * Calling this on a plain Value throws; only subclasses that override it can compare.
    */
   public int compareTo(Object obj)
      {
      throw new UnsupportedValueException();
      }

   /** Conversion method implemented by all Value types. */
   public final static Value fromObject(Object obj, boolean nullable)
      {
      // Null becomes the number 0.0, not NULL_VALUE. Numbers and Dates both go through
      // convertToDouble into a NumberValue, and any other type maps to NULL_VALUE.
      if (obj == null) return new NumberValue(0.0, nullable);
      else if (obj instanceof String) return new StringValue((String)obj, nullable);
      else if (obj instanceof Boolean) return new BooleanValue((Boolean)obj, nullable);
      else if (SpreadsheetUtils.isNumericValue(obj) || obj instanceof Date) 
         {
         double[] number = new double[] {0};
         SpreadsheetUtils.convertToDouble(obj, number, nullable);
         return new NumberValue(number[0], nullable);
         }

      return Value.NULL_VALUE;
      }
   }
