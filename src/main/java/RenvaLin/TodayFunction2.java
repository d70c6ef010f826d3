package RenvaLin;

import java.util.Calendar;
import java.util.Date;

/**
 * Excel <code>TODAY</code>: the current date at midnight; recalculated on every calculation.
 */
class TodayFunction2 extends ContextFreeFunction {
  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    Calendar today = Calendar.getInstance();
    today.setTime(new Date());
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    return today.getTime();
  }

  @Override
  public int getMaxArgs() {
    return 0;
  }

  @Override
  public int getMinArgs() {
    return 0;
  }

  @Override
  public String getName() {
    return "TODAY";
  }

  @Override
  public boolean isVolatile() {
    return true;
  }
}
