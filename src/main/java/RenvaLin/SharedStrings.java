package RenvaLin;

/**
 * The shared strings of a workbook by index: the text, and the text of a rich string (its runs
 * joined).
 */
interface SharedStrings {
  String getString(int index);

  String getRichString(int index);
}
