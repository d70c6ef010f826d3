package RenvaLin;

import java.util.Calendar;
import java.util.Date;

class YearFunction2
  extends ContextFreeFunction
{
  @Override
  public Object evaluate(Object[] paramArrayOfObject, boolean paramBoolean)
  {
    Date[] arrayOfDate = { new Date() };
    if (!SpreadsheetUtils.convertToDate(paramArrayOfObject[0], arrayOfDate, paramBoolean, true)) {
      return ErrorValues.VALUE_ERROR;
    }
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.setTime(arrayOfDate[0]);
    return new Integer(localCalendar.get(1));
  }

  @Override
  public int getMaxArgs()
  {
    return 1;
  }

  @Override
  public int getMinArgs()
  {
    return 1;
  }

  @Override
  public String getName()
  {
    return "ANNEE";
  }
}
