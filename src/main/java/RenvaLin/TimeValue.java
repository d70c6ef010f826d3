package RenvaLin;

/**
 * A time of day without a date: hours, minutes, seconds and milliseconds.
 */
class TimeValue {
  private final int hour;
  private final int minute;
  private final int second;
  private final int millisecond;

  public TimeValue(int hour, int minute, int second, int millisecond) {
    this.hour = hour;
    this.minute = minute;
    this.second = second;
    this.millisecond = millisecond;
  }

  public int getHour() {
    return hour;
  }

  public int getMinute() {
    return minute;
  }

  public int getSecond() {
    return second;
  }

  public int getMillisecond() {
    return millisecond;
  }

  @Override
  public String toString() {
    return String.format("%02d:%02d:%02d.%03d", hour, minute, second, millisecond);
  }
  /** The time of day of a java.sql.Time (null: null). */
  public static TimeValue of(java.sql.Time time) {
    if (time == null) {
      return null;
    }
    java.time.LocalTime t = time.toLocalTime();
    return new TimeValue(t.getHour(), t.getMinute(), t.getSecond(), (int) (time.getTime() % 1000 + 1000) % 1000);
  }
}
