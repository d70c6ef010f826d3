package RenvaLin;

/** Allowed sizes in bits: from min to max in steps of step (0: only min). */
public class ValueRange {
  private final int min;
  private final int max;
  private final int step;

  public ValueRange(int min, int max, int step) {
    this.min = min;
    this.max = max;
    this.step = step;
  }

  public int getMin() { return min; }
  public int getMax() { return max; }
  public int getStep() { return step; }

  public boolean contains(int size) {
    if (size < min || size > max) {
      return false;
    }
    return step == 0 ? size == min || size == max : (size - min) % step == 0;
  }
}
