package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A workbook served over the MySQL protocol (ProtocolFactory's "Remoting JDBC") to MariaDB
 * Connector/J, to the mariadb command-line client (when installed) and to a raw COM_FIELD_LIST.
 */
public class MySqlRemotingTest {
  @TempDir
  static File dir;
  static MySqlProtocol server;

  @BeforeAll
  static void serve() throws Exception {
    File book = TestWorkbooks.write(new File(dir, "book.xlsx"),
        new TestWorkbooks.Sheet("Data", new Object[] { "item", "price" }, new Object[] { "pen", 1.5 },
            new Object[] { "ink", 3 }, new Object[] { "cap", 2 }),
        new TestWorkbooks.Sheet("Other", new Object[] { "a" }, new Object[] { "x" }));
    server = (MySqlProtocol) new ProtocolFactory().createProtocol("mysql://127.0.0.1:0", ProtocolFactory.MYSQL_PROTOCOL,
        new RemoteConnection("URI=" + book.getPath() + ";User=app;Password=secret;Verbosity=-1"));
  }

  @AfterAll
  static void stop() {
    server.close();
  }

  private static Connection connect(String password) throws SQLException {
    return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + server.getPort()
        + "/book?useServerPrepStmts=true&sslMode=disable", "app", password);
  }

  private static List<String> rows(ResultSet rs) throws SQLException {
    List<String> out = new ArrayList<String>();
    while (rs.next()) {
      StringBuilder sb = new StringBuilder();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
        sb.append(i > 1 ? "|" : "").append(rs.getString(i));
      }
      out.add(sb.toString());
    }
    return out;
  }

  @Test
  public void connectorJListsQueriesAndRunsPreparedStatements() throws Exception {
    try (Connection c = connect("secret")) {
      assertEquals(Arrays.asList("book", "information_schema"), rows(c.createStatement().executeQuery("SHOW DATABASES")));
      assertEquals(Arrays.asList("Data", "Other"), rows(c.createStatement().executeQuery("SHOW TABLES")));
      assertEquals(Arrays.asList("ink|3", "cap|2"),
          rows(c.createStatement().executeQuery("SELECT item, price FROM book.Data WHERE price > 1.6")));
      try (PreparedStatement ps = c.prepareStatement("SELECT RowId, item FROM Data WHERE item = ?")) {
        ps.setString(1, "cap");
        assertEquals(Arrays.asList("4|cap"), rows(ps.executeQuery()));
        ps.setString(1, "none");
        assertEquals(new ArrayList<String>(), rows(ps.executeQuery()));
      }
      assertEquals(Arrays.asList("RowId|int(11)|PRI", "item|text|", "price|text|"), rows(c.createStatement().executeQuery(
          "SELECT COLUMN_NAME, COLUMN_TYPE, COLUMN_KEY FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'book'"
              + " AND TABLE_NAME = 'Data' ORDER BY ORDINAL_POSITION")));
      assertEquals(Arrays.asList("app|Y"), rows(c.createStatement().executeQuery("SELECT User, Select_priv FROM mysql.user")));
      SQLException unknown = assertThrows(SQLException.class, () -> c.createStatement().execute("USE nodb"));
      assertEquals(1049, unknown.getErrorCode());
    }
    SQLException denied = assertThrows(SQLException.class, () -> connect("wrong"));
    assertEquals(1045, denied.getErrorCode());
    assertEquals("28000", denied.getSQLState());
  }

  @Test
  public void mariadbClientRunsTheJobs() throws Exception {
    assumeTrue(new File("/usr/bin/mariadb").canExecute(), "the mariadb client is not installed");
    String out = mariadb("secret", "SHOW DATABASES; SHOW TABLES; SELECT item FROM Data WHERE price > 1.6;"
        + " PREPARE s FROM 'SELECT price FROM Data WHERE item = ?'; SET @i = 'pen'; EXECUTE s USING @i;"
        + " SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = DATABASE()");
    assertEquals("Database\nbook\ninformation_schema\nTables_in_book\nData\nOther\nitem\nink\ncap\nprice\n1.5\n"
        + "TABLE_NAME\nData\nOther\n", out);
    assertTrue(mariadb("wrong", "SELECT 1").contains("ERROR 1045 (28000): Access denied for user 'app'@'localhost'"));
  }

  private static String mariadb(String password, String sql) throws Exception {
    Process p = new ProcessBuilder("mariadb", "-h127.0.0.1", "-P" + server.getPort(), "-uapp", "-p" + password,
        "--skip-ssl", "-Dbook", "-e", sql).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    p.waitFor();
    return out;
  }

  @Test
  public void fieldListGivesTheColumnsOfASheet() throws Exception {
    try (Socket s = new Socket("127.0.0.1", server.getPort())) {
      InputStream in = s.getInputStream();
      OutputStream out = s.getOutputStream();
      PacketReader greeting = new PacketReader(read(in));
      assertEquals(10, greeting.readByte());
      greeting.readNullTerminatedString(StandardCharsets.UTF_8);
      greeting.readInt();
      byte[] scramble = greeting.readBytes(8);
      greeting.readBytes(1 + 2 + 1 + 2 + 2 + 1 + 10);
      scramble = Arrays.copyOf(scramble, 20);
      System.arraycopy(greeting.readBytes(12), 0, scramble, 8, 12);
      PacketWriter login = new PacketWriter();
      login.writeInt(CapabilityFlags.CLIENT_PROTOCOL_41 | CapabilityFlags.CLIENT_SECURE_CONNECTION | CapabilityFlags.CLIENT_CONNECT_WITH_DB);
      login.writeInt(1 << 24);
      login.writeByte(45);
      login.writeBytes(new byte[23]);
      login.writeNullTerminatedString("app", StandardCharsets.UTF_8);
      login.writeByte(20);
      login.writeBytes(AccessControl.scramble("secret", scramble));
      login.writeNullTerminatedString("book", StandardCharsets.UTF_8);
      out.write(login.toPacket(1));
      assertEquals(0, read(in)[0]);
      out.write(command(4, "Data\0"));
      List<String> names = new ArrayList<String>();
      for (byte[] p = read(in); (p[0] & 0xFF) != 0xFE; p = read(in)) {
        PacketReader column = new PacketReader(p);
        for (int i = 0; i < 4; i++) {
          PacketStrings.readLengthEncodedString(column, StandardCharsets.UTF_8);
        }
        names.add(PacketStrings.readLengthEncodedString(column, StandardCharsets.UTF_8));
      }
      assertEquals(Arrays.asList("RowId", "item", "price"), names);
      out.write(command(4, "Nope\0"));
      PacketReader error = new PacketReader(read(in));
      assertEquals(0xFF, error.readUnsignedByte());
      assertEquals(1146, error.readShort());
    }
  }

  private static byte[] command(int command, String argument) {
    PacketWriter w = new PacketWriter();
    w.writeByte(command);
    w.writeBytes(argument.getBytes(StandardCharsets.UTF_8));
    return w.toPacket(0);
  }

  private static byte[] read(InputStream in) throws Exception {
    byte[] header = in.readNBytes(4);
    int length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16;
    return in.readNBytes(length);
  }
}
