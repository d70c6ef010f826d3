package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The table-definition dialog: the driver's procedures, the parameter grid, the renderers, the event pump. */
public class TableDialogTest {
  @TempDir
  static File dir;
  static String url;

  @BeforeAll
  static void makeWorkbook() throws Exception {
    File book = TestWorkbooks.write(new File(dir, "shop.xlsx"),
        new TestWorkbooks.Sheet("Orders", new Object[] { "OrderId", "Customer" }, new Object[] { 1, "Ann" }));
    url = "jdbc:excel:URI=" + book.getPath() + ";Location=" + dir.getPath();
  }

  @Test
  public void driverProcedureDefinesTheTableSchema() throws Exception {
    try (Connection c = DriverManager.getConnection(url)) {
      List<ProcedureInfo2> procedures = CatalogBrowser.readProcedures(c.getMetaData(), null, null);
      assertEquals(1, procedures.size());
      ProcedureInfo2 p = procedures.get(0);
      assertEquals("Create Schema", p.toString());
      assertEquals("TableName", p.getParameterName(0));
      assertTrue(p.isParameterRequired(0));
      assertFalse(p.isParameterRequired(1));

      HashMap<String, String> values = new HashMap<String, String>();
      values.put("TableName", "Orders");
      ElementInfo request = new ElementInfo(p.getProcedureName(), values);
      String file = CatalogBrowser.runProcedure(c, request);
      assertTrue(request.isEmpty());
      assertEquals(new File(dir, "Orders.rsd").getPath(), file);
      String schema = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
      assertTrue(schema.contains("other:sheet=\"Orders\""), schema);
      assertTrue(schema.contains("<attr name=\"Customer\""), schema);

      values.put("TableName", "Nope");
      ElementInfo failed = new ElementInfo(p.getProcedureName(), values);
      assertNull(CatalogBrowser.runProcedure(c, failed));
      assertFalse(failed.isEmpty());
      assertFalse(StringUtil.isEmpty(failed.getPrefix()));

      List<TableDescriptor> tables = CatalogBrowser.readTables(c.getMetaData(), null, null);
      assertEquals("Orders", tables.get(0).getDisplayName());
      CatalogBrowser.readColumns(c.getMetaData(), null, tables.get(0));
      RowEntries entries = new RowEntries();
      CatalogBrowser.describe(tables.get(0), entries);
      RowTableModel model = new RowTableModel(entries, "Name", "Value");
      List<Object> names = new ArrayList<Object>();
      for (int i = 0; i < model.getRowCount(); i++) {
        names.add(model.getValueAt(i, 0));
      }
      assertEquals(List.of("Orders", "Type", "Description", "Columns", "RowId", "OrderId", "Customer", "Keys",
          "PK_Orders"), names);
    }
  }

  @Test
  public void procedureParametersFromMaps() {
    HashMap<String, Object>[] rows = new HashMap[] { param("TableName", 1, true, "a, b ,c"), param("Result", 4, false, null),
        param("iterator@key", 1, false, null), param("IncludeHidden", 1, false, null) };
    ProcedureInfo2 p = ProcedureInfo2.fromMaps(rows);
    assertEquals(2, p.getParameterCount());
    assertArrayEquals(new String[] { "a", "b", "c" }, p.getParameterAllowedValues(0));
    assertEquals("Include Hidden", p.getParameterDisplayName(1));
    assertNull(p.getParameterName(5));
    assertNull(ProcedureInfo2.fromMaps(new HashMap[0]));
    assertEquals("List Tables Now", ProcedureInfo2.splitCamelCase("ListTablesNow"));
  }

  private static HashMap<String, Object> param(String name, int direction, boolean required, String values) {
    HashMap<String, Object> row = new HashMap<String, Object>();
    row.put("ProcedureName", "ListThings");
    row.put("ColumnName", name);
    row.put("Direction", direction);
    row.put("IsRequired", required);
    row.put("SupportsStreams", false);
    row.put("Values", values);
    return row;
  }

  @Test
  public void parameterGridEditsValuesOnly() {
    ColumnSpec name = new ColumnSpec("TableName", "Table Name", "The table", String.class, "", null, true);
    ColumnSpec flag = new ColumnSpec("Overwrite", "", "", Boolean.TYPE, "", Boolean.FALSE, false);
    ArrayList<ColumnSpec> list = new ArrayList<ColumnSpec>(List.of(name, flag));
    ParameterTableModel model = new ParameterTableModel(list);
    assertEquals("Table Name*", model.getValueAt(0, 0));
    assertEquals("Overwrite", model.getValueAt(1, 0));
    assertFalse(model.isCellEditable(0, 0));
    assertTrue(model.isCellEditable(0, 1));
    assertEquals(Boolean.FALSE, model.getValueAt(1, 1));
    model.setValueAt(" TRUE ", 1, 1);
    assertEquals(Boolean.TRUE, flag.getValue());
    model.setValueAt("Orders", 0, 1);
    model.setValueAt("ignored", 0, 0);
    assertEquals("Orders", name.getValue());
    assertSame(flag, model.getRowAt(1));
  }

  @Test
  public void renderersShadeGroupsAndPickIcons() {
    RowEntries entries = new RowEntries().addGroup("Columns").add("Id", "int");
    RowTableModel model = new RowTableModel(entries, "Name", "Value");
    JTable table = new JTable(model);
    ShadedCellRenderer shaded = new ShadedCellRenderer(model);
    Component group = shaded.getTableCellRendererComponent(table, "Columns", true, false, 0, 0);
    assertEquals(new Color(245, 245, 245), group.getBackground());
    Component value = shaded.getTableCellRendererComponent(table, "Id", false, false, 1, 0);
    assertEquals(table.getBackground(), value.getBackground());

    JTree tree = new JTree();
    CatalogTreeCellRenderer renderer = new CatalogTreeCellRenderer();
    Icon catalog = icon(tree, renderer, new CatalogInfo("CData"));
    Icon schema = icon(tree, renderer, new SchemaInfo("CData", "Excel"));
    Icon sheet = icon(tree, renderer, new TableDescriptor("Excel", "Orders", "Orders", "TABLE"));
    Icon view = icon(tree, renderer, new TableDescriptor("Excel", "Range1", "Range1", "VIEW"));
    assertNotNull(catalog);
    assertNotNull(schema);
    assertNotNull(sheet);
    assertNotSame(sheet, view);
    assertSame(view, icon(tree, renderer, new ViewInfo("Excel", "Range1")));
  }

  private static Icon icon(JTree tree, CatalogTreeCellRenderer renderer, Object item) {
    renderer.getTreeCellRendererComponent(tree, new DefaultMutableTreeNode(item), false, false, true, 0, false);
    return renderer.getIcon();
  }

  @Test
  public void eventPumpDispatchesWhileAJobHoldsTheDispatchThread() throws Exception {
    AtomicBoolean ran = new AtomicBoolean();
    AtomicBoolean ranDuringJob = new AtomicBoolean();
    EventQueue.invokeAndWait(() -> {
      JobContext job = new JobContext(false);
      job.pumpEvents();
      SwingUtilities.invokeLater(() -> ran.set(true));
      long end = System.currentTimeMillis() + 5000;
      while (!ran.get() && System.currentTimeMillis() < end) {
        job.pumpEvents();
      }
      ranDuringJob.set(ran.get());
    });
    assertTrue(ranDuringJob.get());
  }

  /** Under a display (Xvfb) the dialog opens with the driver's procedure and its parameter grid. */
  @Test
  public void dialogOpensWithTheDriversProcedures() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    try (Connection c = DriverManager.getConnection(url)) {
      DefineTableDialog[] dialog = new DefineTableDialog[1];
      CatalogBrowser[] browser = new CatalogBrowser[1];
      SwingUtilities.invokeAndWait(() -> {
        browser[0] = new CatalogBrowser(c);
        try {
          browser[0].loadCatalog();
          dialog[0] = browser[0].createDefineTableDialog();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      SwingUtilities.invokeLater(() -> dialog[0].showDialog());
      long end = System.currentTimeMillis() + 10000;
      while (!dialog[0].isShowing() && System.currentTimeMillis() < end) {
        Thread.sleep(50);
      }
      SwingUtilities.invokeAndWait(() -> {
        JComboBox<?> combo = find(dialog[0], JComboBox.class);
        assertEquals("Create Schema", combo.getSelectedItem().toString());
        assertEquals(2, find(dialog[0], JTable.class).getModel().getRowCount());
        dialog[0].dispose();
        browser[0].dispose();
      });
      assertEquals(1, browser[0].getRoot().getChildCount());
    }
  }

  private static <T> T find(Container container, Class<T> type) {
    for (Component c : container.getComponents()) {
      if (type.isInstance(c)) {
        return type.cast(c);
      }
      if (c instanceof Container) {
        T found = find((Container) c, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
