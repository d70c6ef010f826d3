/*
 * Implements a spreadsheet lookup: it finds the search value among the key cells of a range and
 * returns the cell at the requested 1-based offset in the matching row, or column in the
 * horizontal form. The keys are the first column, or the first row when the name is HLOOKUP. With
 * range lookup, which is the default, a binary search that tolerates incomparable cells is used;
 * an exact lookup scans linearly. Failures are returned as error values, not thrown.
 */
package RenvaLin;

class VLookupFunction
  extends ContextFreeFunction
{
  @Override
  public String getName()
  {
    return "VLOOKUP";
  }
  
  @Override
  public int getMaxArgs()
  {
    return 4;
  }
  
  @Override
  public int getMinArgs()
  {
    return 3;
  }
  
  @Override
  public Object evaluate(Object[] args, boolean sqlMode)
  {
    Object searched = args[0];
    if (!(args[1] instanceof RangeReference)) {
      return ErrorValues.VALUE_ERROR;
    }
    RangeReference table = (RangeReference)args[1];
    int[] indexHolder = new int[1];
    if (!SpreadsheetUtils.convertToInt(args[2], indexHolder, sqlMode)) {
      return ErrorValues.VALUE_ERROR;
    }
    // The 1-based argument becomes 0-based; 2 selects offset 1.
    int index = indexHolder[0] - 1;
    int rowCount = table.getRowCount();
    int columnCount = table.getColumnCount();
    if (index < 0) {
      return ErrorValues.VALUE_ERROR;
    }
    // HLOOKUP shares this implementation and searches the first row instead of the first column
    boolean horizontal = getName().equals("HLOOKUP");
    if (horizontal)
    {
      if (index >= rowCount) {
        return ErrorValues.REF_ERROR;
      }
    }
    else if (index >= columnCount) {
      return ErrorValues.REF_ERROR;
    }
    // The indexing below treats the values as row-major: cell (r, c) is at r * columnCount + c.
    Object[] m = table.getValues(false);
    boolean rangeLookup = true;
    if (args.length > 3)
    {
      boolean[] b = new boolean[1];
      if (!SpreadsheetUtils.convertToBoolean(args[3], b, sqlMode)) {
        return ErrorValues.VALUE_ERROR;
      }
      rangeLookup = b[0];
    }
    Object[] keys;
    if (horizontal)
    {
      keys = new Object[columnCount];
      System.arraycopy(m, 0, keys, 0, columnCount);
    }
    else
    {
      keys = new Object[rowCount];
      for (int i = 0; i < rowCount; i++) {
        keys[i] = m[(i * columnCount)];
      }
    }
    Value needle = Value.fromObject(searched, sqlMode);
    // A null search value yields #VALUE.
    if (needle == Value.NULL_VALUE) {
      return ErrorValues.VALUE_ERROR;
    }
    int i = rangeLookup ? 
      binarySearch(keys, needle) : 
      linearSearch(keys, needle);
    // A negative result, including a needle below every key in range mode, yields #N/A.
    if (i < 0) {
      return ErrorValues.NA_ERROR;
    }
    if (horizontal) {
      return m[(index * columnCount + i)];
    }
    // For example, a match in row 2 with index 1 and 3 columns returns m[7].
    return m[(i * columnCount + index)];
  }
  
  private int binarySearch(Object[] data, Value needle)
  {
    SearchRange range = new SearchRange(data.length - 1);
    for (;;)
    {
      int m = range.nextMid();
      if (m < 0) {
        // Once the range is exhausted, returns the position just before its start, which is -1 if
        // the needle precedes all keys.
        return range.getStart() - 1;
      }
      int c = needle.compareTo(data[m]);
      // -2 marks an incomparable cell; searchStep looks further right for a comparable key.
      if (c == -2)
      {
        int idx = searchStep(data, needle, range, m);
        if (idx < 0) {
          continue;
        }
        m = idx;
        c = needle.compareTo(data[m]);
      }
      if (c == 0) {
        // With equal keys, the last of the run is returned.
        return findLastMatch(data, needle, m, range.getEnd());
      }
      range.narrow(m, c == -1);
    }
  }
  
  private int linearSearch(Object[] data, Value needle)
  {
    for (int i = 0; i < data.length; i++) {
      if (needle.compareTo(data[i]) == 0) {
        return i;
      }
    }
    return -1;
  }
  
  private int findLastMatch(Object[] data, Value needle, int start, int end)
  {
    // For example, keys [1,2,2,2,5] with start 1 and end 5 stop at j = 4 and return 3.
    for (int j = start + 1; j < end; j++) {
      if (needle.compareTo(data[j]) != 0) {
        return j - 1;
      }
    }
    return Math.max(start, end - 1);
  }
  
  private int searchStep(Object[] data, Value needle, SearchRange range, int m)
  {
    int m2 = m;
    int end = range.getEnd();
    int c;
    do
    {
      // Reaching the end, or a last key above the needle, means the match lies left of m: the
      // range narrows and -1 tells the caller to continue.
      if (++m2 == end)
      {
        range.narrow(m, true);
        return -1;
      }
      c = needle.compareTo(data[m2]);
      if ((c == -1) && (m2 == end - 1))
      {
        range.narrow(m, true);
        return -1;
      }
    } while (c == -2);
    if (c == 0) {
      return m2;
    }
    // A comparable key that is not equal narrows the range around m2 instead of m.
    range.narrow(m2, c == -1);
    return -1;
  }
}
