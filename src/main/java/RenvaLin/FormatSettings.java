package RenvaLin;

/**
 * The format of the files the driver reads from storages. A download of a text format
 * (CSV, XML, JSON) that stopped half way is not resumed; workbooks are binary (XLSX).
 */
public class FormatSettings {
  public static String format = "XLSX";
}
