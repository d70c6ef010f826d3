package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/** INFORMATION_SCHEMA.CHARACTER_SETS: the character sets the server reads and writes. */
final class CharacterSetsQuery extends MetadataReaderBase {
  static final String[][] CHARACTER_SETS = { { "utf8mb4", "utf8mb4_general_ci", "UTF-8 Unicode", "4" },
      { "utf8", "utf8_general_ci", "UTF-8 Unicode", "3" }, { "latin1", "latin1_swedish_ci", "cp1252 West European", "1" },
      { "binary", "binary", "Binary pseudo charset", "1" } };

  public CharacterSetsQuery(ColumnInfo[] columns) {
    super(null, columns);
  }

  @Override
  public EvalRow execute() throws Exception {
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    for (String[] c : CHARACTER_SETS) {
      AttributeReader row = ConfigCopier.create();
      row.set("CHARACTER_SET_NAME", c[0]);
      row.set("DEFAULT_COLLATE_NAME", c[1]);
      row.set("DESCRIPTION", c[2]);
      row.set("MAXLEN", c[3]);
      rows.add(row);
    }
    return new DefaultOutcome(context, rows, columns);
  }
}
