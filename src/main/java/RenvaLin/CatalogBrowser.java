package RenvaLin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A window over a connection of the driver: the catalog tree of its catalogs,
 * schemas, tables and procedures (CatalogTreeCellRenderer), the columns and
 * keys of the selected table (ShadedCellRenderer), and "Define New Table...",
 * which opens DefineTableDialog with the connection's procedures and runs the
 * one the user picks with the parameters entered (CreateSchema writes the
 * schema file of a table). Start it with a connection URL:
 * <pre>java -cp ... RenvaLin.CatalogBrowser "jdbc:excel:URI=/path/book.xlsx;Location=/path/schemas"</pre>
 */
public class CatalogBrowser extends JFrame implements ActionListener, TreeSelectionListener, Visitor {
  private final Connection connection;
  private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
  private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
  private final JTree tree = new JTree(treeModel);
  private final JTable details = new JTable();
  private final JButton defineButton = new JButton(DefineTableDialog.Bundle.translate("Define New Table") + "...");
  private final JButton refreshButton = new JButton("Refresh");
  private final JLabel statusLabel = new JLabel(" ");
  private boolean loading;
  private String schemaFile;

  public CatalogBrowser(Connection connection) {
    super("Catalog");
    this.connection = connection;
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    tree.setCellRenderer(new CatalogTreeCellRenderer());
    tree.addTreeSelectionListener(this);
    details.setFillsViewportHeight(true);
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(details));
    split.setDividerLocation(220);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    defineButton.setMnemonic('D');
    defineButton.addActionListener(this);
    refreshButton.addActionListener(this);
    buttons.add(refreshButton);
    buttons.add(defineButton);
    JPanel south = new JPanel(new BorderLayout());
    statusLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
    south.add(statusLabel, BorderLayout.CENTER);
    south.add(buttons, BorderLayout.EAST);
    getContentPane().add(split, BorderLayout.CENTER);
    getContentPane().add(south, BorderLayout.SOUTH);
    setSize(new Dimension(720, 460));
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  /** The root of the catalog tree: one CatalogInfo node per catalog. */
  public DefaultMutableTreeNode getRoot() {
    return root;
  }

  /** The path of the schema file the last procedure wrote, or null. */
  public String getSchemaFile() {
    return schemaFile;
  }

  /**
   * Lists the catalogs, schemas, tables and procedures of the connection into
   * the tree. It runs where it is called (on the event dispatch thread from the
   * window) and lets the waiting events through after each step.
   */
  public void loadCatalog() throws SQLException {
    if (loading) {
      return;
    }
    loading = true;
    JobContext job = new JobContext(false);
    try {
      root.removeAllChildren();
      DatabaseMetaData md = connection.getMetaData();
      for (String catalog : column(md.getCatalogs(), "TABLE_CAT")) {
        DefaultMutableTreeNode catalogNode = new DefaultMutableTreeNode(new CatalogInfo(catalog));
        root.add(catalogNode);
        for (String schema : column(md.getSchemas(catalog, null), "TABLE_SCHEM")) {
          DefaultMutableTreeNode schemaNode = new DefaultMutableTreeNode(new SchemaInfo(catalog, schema));
          catalogNode.add(schemaNode);
          for (TableDescriptor table : readTables(md, catalog, schema)) {
            schemaNode.add(new DefaultMutableTreeNode(table, false));
            statusLabel.setText(table.getTableName());
            job.pumpEvents();
          }
          for (ProcedureInfo2 procedure : readProcedures(md, catalog, schema)) {
            schemaNode.add(new DefaultMutableTreeNode(procedure, false));
            job.pumpEvents();
          }
        }
      }
      treeModel.reload();
      for (int i = 0; i < tree.getRowCount(); i++) {
        tree.expandRow(i);
      }
      statusLabel.setText(" ");
    } finally {
      loading = false;
    }
  }

  /** The tables of a schema, each with its type as label and its description as comment. */
  public static List<TableDescriptor> readTables(DatabaseMetaData md, String catalog, String schema)
      throws SQLException {
    List<TableDescriptor> tables = new ArrayList<TableDescriptor>();
    try (ResultSet rs = md.getTables(catalog, schema, null, null)) {
      while (rs.next()) {
        String name = rs.getString("TABLE_NAME");
        TableDescriptor table = new TableDescriptor(rs.getString("TABLE_SCHEM"), name, name,
            rs.getString("TABLE_TYPE") == null ? "TABLE" : rs.getString("TABLE_TYPE"));
        table.setComment(rs.getString("REMARKS"));
        tables.add(table);
      }
    }
    return tables;
  }

  /** Reads the columns and the primary key of the table into it (once). */
  public static void readColumns(DatabaseMetaData md, String catalog, TableDescriptor table) throws SQLException {
    if (table.getColumns() != null) {
      return;
    }
    List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();
    try (ResultSet rs = md.getColumns(catalog, table.getSchemaName(), table.getTableName(), null)) {
      while (rs.next()) {
        columns.add(new ColumnInfo2(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME")));
      }
    }
    List<String> keyColumns = new ArrayList<String>();
    String keyName = null;
    try (ResultSet rs = md.getPrimaryKeys(catalog, table.getSchemaName(), table.getTableName())) {
      while (rs.next()) {
        keyColumns.add(rs.getString("COLUMN_NAME"));
        keyName = rs.getString("PK_NAME");
      }
    }
    List<ConstraintInfo> constraints = new ArrayList<ConstraintInfo>();
    if (!keyColumns.isEmpty()) {
      constraints.add(new ConstraintInfo(StringUtil.isEmpty(keyName) ? "PRIMARY KEY" : keyName, "PRIMARY KEY",
          keyColumns));
    }
    table.setColumns(columns);
    table.setConstraints(constraints);
  }

  /**
   * The procedures of a schema with their input parameters, as
   * ProcedureInfo2.fromMaps reads them: one map per parameter with the names of
   * sys_procedureparameters.
   */
  public static List<ProcedureInfo2> readProcedures(DatabaseMetaData md, String catalog, String schema)
      throws SQLException {
    List<String[]> names = new ArrayList<String[]>();
    try (ResultSet rs = md.getProcedures(catalog, schema, null)) {
      while (rs.next()) {
        names.add(new String[] { rs.getString("PROCEDURE_CAT"), rs.getString("PROCEDURE_SCHEM"),
            rs.getString("PROCEDURE_NAME"), rs.getString("REMARKS") });
      }
    }
    List<ProcedureInfo2> procedures = new ArrayList<ProcedureInfo2>();
    for (String[] p : names) {
      List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
      try (ResultSet rs = md.getProcedureColumns(p[0], p[1], p[2], null)) {
        while (rs.next()) {
          HashMap<String, Object> row = new HashMap<String, Object>();
          row.put("CatalogName", p[0]);
          row.put("SchemaName", p[1]);
          row.put("ProcedureName", p[2]);
          row.put("ProcedureDescription", p[3]);
          row.put("ColumnName", rs.getString("COLUMN_NAME"));
          row.put("Default", rs.getString("COLUMN_DEF"));
          row.put("Values", null);
          row.put("IsRequired", rs.getInt("NULLABLE") == DatabaseMetaData.procedureNoNulls);
          row.put("Description", rs.getString("REMARKS"));
          row.put("DataTypeName", rs.getString("TYPE_NAME"));
          row.put("SupportsStreams", Boolean.FALSE);
          row.put("Direction", rs.getInt("COLUMN_TYPE"));
          rows.add(row);
        }
      }
      ProcedureInfo2 procedure = ProcedureInfo2.fromMaps(rows.toArray(new HashMap[0]));
      procedures.add(procedure != null ? procedure : new ProcedureInfo2(p[2], p[3]));
    }
    return procedures;
  }

  /** The dialog that defines a new table with the connection's procedures; showDialog() opens it. */
  public DefineTableDialog createDefineTableDialog() throws SQLException {
    DefineTableDialog dialog = new DefineTableDialog(this);
    DatabaseMetaData md = connection.getMetaData();
    for (ProcedureInfo2 procedure : readProcedures(md, null, null)) {
      dialog.addProcedure(procedure);
    }
    dialog.setListener(this);
    return dialog;
  }

  /** Runs the procedure the dialog asks for (runProcedure) and keeps the schema file it wrote. */
  @Override
  public void visit(ElementInfo request) {
    String file = runProcedure(connection, request);
    if (request.isEmpty()) {
      schemaFile = file;
    }
  }

  /**
   * Runs the procedure of the request with the parameters entered: the
   * provider's operation COREOPS.&lt;NAME&gt;. A schema file goes to the
   * Location folder (or the folder of the workbook) unless FileName names it.
   * Success empties the request and returns the FileName written; a failure
   * leaves its message as the prefix of the request.
   */
  public static String runProcedure(Connection connection, ElementInfo request) {
    try {
      AttributeReader input = new AttributeReader();
      for (Map.Entry<String, String> e : request.getAttributes().entrySet()) {
        if (e.getValue() != null) {
          input.set(e.getKey(), e.getValue());
        }
      }
      ConnectionBase base = connection.unwrap(ConnectionBase.class);
      String table = input.get("TableName");
      if (StringUtil.isEmpty(input.get("FileName")) && !StringUtil.isEmpty(table)) {
        input.set("FileName", new File(getSchemaFolder(base), table + ".rsd").getPath());
      }
      base.runOperation("COREOPS." + request.getLocalName().toUpperCase(Locale.ROOT), input, null);
      request.setEmpty(true);
      return input.get("FileName");
    } catch (Exception e) {
      request.setPrefix(StringUtil.getMessage(e));
      return null;
    }
  }

  private static File getSchemaFolder(ConnectionBase base) {
    String location = base.get("Location");
    if (!StringUtil.isEmpty(location) && new File(location).isDirectory()) {
      return new File(location);
    }
    String uri = StringUtil.defaultIfEmpty(base.get("URI"), base.get("ExcelFile"));
    File parent = uri == null ? null : new File(uri).getAbsoluteFile().getParentFile();
    return parent != null && parent.isDirectory() ? parent : new File(".");
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      if (event.getSource() == refreshButton) {
        loadCatalog();
      } else if (event.getSource() == defineButton) {
        schemaFile = null;
        createDefineTableDialog().showDialog();
        if (schemaFile != null) {
          JOptionPane.showMessageDialog(this,
              DefineTableDialog.Bundle.translate("A new table schema file was created successfully.") + "\n"
                  + DefineTableDialog.Bundle.translate("The schema of the new table is available at: {0}.", schemaFile));
          loadCatalog();
        }
      }
    } catch (SQLException e) {
      JOptionPane.showMessageDialog(this, e.getMessage());
    }
  }

  @Override
  public void valueChanged(TreeSelectionEvent event) {
    TreePath path = event.getNewLeadSelectionPath();
    Object item = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    RowEntries entries = new RowEntries();
    try {
      if (item instanceof TableDescriptor) {
        TableDescriptor table = (TableDescriptor) item;
        CatalogInfo catalog = (CatalogInfo) ((DefaultMutableTreeNode) path.getPathComponent(1)).getUserObject();
        readColumns(connection.getMetaData(), catalog.getCatalogName(), table);
        describe(table, entries);
      } else if (item instanceof ProcedureInfo2) {
        ProcedureInfo2 procedure = (ProcedureInfo2) item;
        entries.addGroup(procedure.getProcedureName()).add("Description", procedure.getDescription());
        entries.addGroup("Parameters");
        for (int i = 0; i < procedure.getParameterCount(); i++) {
          entries.add(procedure.getParameterName(i) + (procedure.isParameterRequired(i) ? "*" : ""),
              procedure.getParameterDataType(i));
        }
      }
    } catch (SQLException e) {
      entries.addGroup("Error").add("Message", e.getMessage());
    }
    RowTableModel model = new RowTableModel(entries, "Name", "Value");
    details.setModel(model);
    details.setDefaultRenderer(Object.class, new ShadedCellRenderer(model));
  }

  /** The rows that describe a table: its name, type and comment, its columns and its keys. */
  public static void describe(TableDescriptor table, RowEntries entries) {
    entries.addGroup(table.getDisplayName()).add("Type", table.getLabel()).add("Description", table.getComment());
    entries.addGroup("Columns");
    for (ColumnInfo2 column : table.getColumns()) {
      entries.add(column.getName(), column.getTypeName());
    }
    entries.addGroup("Keys");
    for (ConstraintInfo constraint : table.getConstraints()) {
      entries.add(constraint.getName(), String.join(", ", constraint.getColumns()));
    }
  }

  private static List<String> column(ResultSet rs, String name) throws SQLException {
    List<String> values = new ArrayList<String>();
    try {
      while (rs.next()) {
        values.add(rs.getString(name));
      }
    } finally {
      rs.close();
    }
    return values;
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: CatalogBrowser \"jdbc:excel:URI=/path/book.xlsx[;Location=/path/schemas]\"");
      System.exit(2);
    }
    String url = args[0].startsWith("jdbc:") ? args[0] : "jdbc:excel:" + args[0];
    Connection connection = DriverManager.getConnection(url);
    SwingUtilities.invokeLater(() -> {
      CatalogBrowser browser = new CatalogBrowser(connection);
      browser.addWindowListener(new java.awt.event.WindowAdapter() {
        @Override
        public void windowClosed(java.awt.event.WindowEvent e) {
          try {
            connection.close();
          } catch (SQLException ignored) {
          }
          System.exit(0);
        }
      });
      browser.setLocationRelativeTo(null);
      browser.setVisible(true);
      try {
        browser.loadCatalog();
      } catch (SQLException e) {
        JOptionPane.showMessageDialog(browser, e.getMessage());
      }
    });
  }
}
