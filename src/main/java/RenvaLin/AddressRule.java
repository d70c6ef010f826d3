package RenvaLin;

/**
 * A table given as a sheet and a range of cells, "Sheet1#A1:D20" (DefineTables
 * writes "Sheet1!A1:D20" this way). Columns and rows count from 1; a range
 * without an end row ("A1:D" or "A:D") has lastRow -1.
 */
public class AddressRule {
  public String name;
  public Range range = new Range();
  /** Whether the range part was read as a range of cells. */
  public boolean valid;

  public static class Range {
    public int firstRow = 1;
    public int lastRow = -1;
    /** The first and the last column of the range. */
    public int startIndex = -1;
    public int endIndex = -1;

    public Range() {
    }

    /** A range of columns startIndex..endIndex and rows firstRow..lastRow; -1 for an end that is left open. */
    public Range(int startIndex, int endIndex, int firstRow, int lastRow) {
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      this.firstRow = firstRow;
      this.lastRow = lastRow;
    }
  }

  /** The sheet and range of a "sheet#range" reference, or null for a name without a range. */
  public static AddressRule parse(String reference) {
    if (reference == null) {
      return null;
    }
    int pos = reference.lastIndexOf('#');
    if (pos < 0) {
      return null;
    }
    AddressRule rule = new AddressRule();
    rule.name = reference.substring(0, pos);
    String text = StringUtil.replace(reference.substring(pos + 1), "$", "").trim();
    String[] ends = StringUtil.split(text, ":");
    if (ends == null || ends.length == 0 || ends.length > 2) {
      return rule;
    }
    int[] first = parseCell(ends[0]);
    int[] last = ends.length == 2 ? parseCell(ends[1]) : first;
    if (first == null || last == null || first[1] == 0 || last[1] == 0) {
      // "A1:C*" (rows to the end), "A1:*9" (columns to the end), "A1:**": SheetLookup reads them
      try {
        SheetLookup lookup = text.indexOf('*') >= 0 ? SheetLookup.parse(reference) : null;
        if (lookup != null) {
          rule.range = lookup.range;
          rule.valid = lookup.valid;
        }
      } catch (ProviderException ex) {
        // not a range: the reference is the sheet alone
      }
      return rule;
    }
    rule.range.startIndex = Math.min(first[1], last[1]);
    rule.range.endIndex = Math.max(first[1], last[1]);
    rule.range.firstRow = first[0] == 0 ? 1 : first[0];
    rule.range.lastRow = last[0] == 0 ? -1 : last[0];
    if (rule.range.lastRow != -1 && rule.range.lastRow < rule.range.firstRow) {
      int row = rule.range.firstRow;
      rule.range.firstRow = rule.range.lastRow;
      rule.range.lastRow = row;
    }
    rule.valid = true;
    return rule;
  }

  /** {row, column} of a cell reference such as "B12" or "B" (row 0), or null when it is not one. */
  private static int[] parseCell(String cell) {
    cell = cell.trim().toUpperCase();
    int i = 0;
    int column = 0;
    while (i < cell.length() && cell.charAt(i) >= 'A' && cell.charAt(i) <= 'Z') {
      column = column * 26 + (cell.charAt(i) - 'A' + 1);
      i++;
    }
    int row = 0;
    for (int j = i; j < cell.length(); j++) {
      char c = cell.charAt(j);
      if (c < '0' || c > '9') {
        return null;
      }
      row = row * 10 + (c - '0');
    }
    if (i == 0 || i > 3) {
      return null;
    }
    return new int[] { row, column };
  }
}
