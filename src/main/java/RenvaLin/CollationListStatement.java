package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/** INFORMATION_SCHEMA.COLLATIONS: the collations of the server's character sets, with their ids. */
final class CollationListStatement extends MetadataReaderBase {
  private static final String[][] COLLATIONS = { { "utf8mb4_general_ci", "utf8mb4", "45", "Yes" },
      { "utf8mb4_bin", "utf8mb4", "46", "" }, { "utf8_general_ci", "utf8", "33", "Yes" }, { "utf8_bin", "utf8", "83", "" },
      { "latin1_swedish_ci", "latin1", "8", "Yes" }, { "latin1_bin", "latin1", "47", "" }, { "binary", "binary", "63", "Yes" } };

  public CollationListStatement(ColumnInfo[] columns) {
    super(null, columns);
  }

  @Override
  public EvalRow execute() throws Exception {
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    for (String[] c : COLLATIONS) {
      AttributeReader row = ConfigCopier.create();
      row.set("COLLATION_NAME", c[0]);
      row.set("CHARACTER_SET_NAME", c[1]);
      row.set("ID", c[2]);
      row.set("IS_DEFAULT", c[3]);
      row.set("IS_COMPILED", "Yes");
      row.set("SORTLEN", "1");
      rows.add(row);
    }
    return new DefaultOutcome(context, rows, columns);
  }
}
