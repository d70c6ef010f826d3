package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * ColumnTransformer (a ColumnProcessor): the labels a result's columns are reported with,
 * formatted by a pattern, or shortened (ColumnNameNormalizer.normalize) and kept unique. It joins the
 * build with ColumnNameNormalizer (the cache group), so it is reached by name until then.
 */
public class ColumnTransformerTest {
  private static ColumnInfo column(int index, String name) {
    return new ColumnFactory(index, "CData", "Excel", "Items", "Items", name, name, Types.INTEGER, 0, 0, 10, 0, false, false,
        false, true, false, false, false, null, null, null);
  }

  private static String labels(String setter, Object value) throws Exception {
    Class<?> c;
    try {
      c = Class.forName("RenvaLin.ColumnTransformer");
    } catch (ClassNotFoundException e) {
      assumeTrue(false, "ColumnTransformer is not in the build yet (it waits on ColumnNameNormalizer)");
      return null;
    }
    ColumnProcessor t = (ColumnProcessor) c.getDeclaredConstructor().newInstance();
    if (setter != null) {
      c.getMethod(setter, value instanceof Integer ? int.class : value instanceof Boolean ? boolean.class : String.class).invoke(t, value);
    }
    ColumnMapping m = new ColumnMapping(new ColumnInfo[] { column(0, "quantity"), column(1, "quantum") });
    t.transform(m);
    if (m.outputColumns == m.inputColumns) {
      return "unchanged";
    }
    StringBuilder sb = new StringBuilder();
    for (ColumnInfo ci : m.outputColumns) {
      assertEquals("Items", ci.getTableName());
      sb.append(sb.length() > 0 ? "," : "").append(ci.getName()).append('=').append(ci.getLabel());
    }
    return sb.toString();
  }

  @Test
  void labelsAreFormattedOrShortened() throws Exception {
    assertEquals("unchanged", labels(null, null));
    assertEquals("quantity=Col_quantity,quantum=Col_quantum", labels("setFormatPattern", "Col_{0}"));
    // at most 4 characters (a length of 5 counts one for the end), the second made unique by a number
    assertEquals("quantity=quan,quantum=qua0", labels("setCounterStart", 5));
    assertEquals("quantity=qntt,quantum=qntm", labels("setCounterEnabled", true));
  }
}
