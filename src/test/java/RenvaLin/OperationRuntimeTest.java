package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** How operations pass records: nested operations share the output record and push it through handlers. */
public class OperationRuntimeTest {
  /** An operation that pushes one record a value of its input "values" (name#i). */
  static class Emit implements LicenseTask {
    public String getName() {
      return "emit";
    }

    public void execute(Connection2 context) throws ProviderException {
      for (int i = 0; i < context.getPropertyCount("values"); i++) {
        context.setValue("value", context.getIndexedProperty("values", i));
        context.flush();
      }
    }
  }

  @Test
  public void nestedOperationsShareTheOutputRecord() throws Exception {
    AttributeReader input = new AttributeReader();
    input.add("values#", "a");
    input.add("values#", "b");
    input.set("values#", "c");
    assertEquals(3, input.count("values"));

    Connection2 top = new Connection2();
    List<String> seen = new ArrayList<String>();
    top.addListener(record -> seen.add(record.get("value") + "/" + record.get("extra")));
    // the outer handler adds an attribute and pushes every second record on
    top.execute(new Emit(), input, record -> {
      top.setValue("extra", record.get("value").toUpperCase());
      if (!record.get("value").equals("b")) {
        top.flush();
      }
    });
    assertEquals(List.of("a/A", "c/C"), seen);

    // records pushed by an operation run without a handler are dropped
    top.execute(new Emit(), input);
    assertEquals(2, seen.size());
  }

  @Test
  public void operationsRunByNameCollectTheirRecords() throws Exception {
    ConnectionBase connection = new ConnectionBase(new java.util.Properties());
    java.util.Hashtable<String, Class> ops = new java.util.Hashtable<String, Class>();
    ops.put("RSSBUS.TEST.EMIT", Emit.class);
    connection.registerOperations(ops);
    AttributeReader input = new AttributeReader();
    input.add("values", "x");
    List<AttributeReader> rows = connection.runOperation("TEST.EMIT", input, null);
    assertEquals(1, rows.size());
    assertEquals("x", rows.get(0).get("VALUE"));
    ProviderException e = assertThrows(ProviderException.class, () -> connection.runOperation("TEST.NONE", input, null));
    assertTrue(e.getMessage().contains("could not be found"));
  }
}
