package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The MySQL protocol's packets, binary values, native password, binary JSON and the SHOW rules. */
public class MySqlCodecTest {
  private static byte[] bytes(int... v) {
    byte[] b = new byte[v.length];
    for (int i = 0; i < v.length; i++) {
      b[i] = (byte) v[i];
    }
    return b;
  }

  @Test
  public void lengthEncodedIntegersStringsAndPacketFramesRoundTrip() {
    PacketWriter w = new PacketWriter();
    long[] values = { 0, 250, 251, 65535, 65536, 16777215, 16777216, 1L << 40 };
    for (long v : values) {
      w.writeLengthEncodedInt(v);
    }
    PacketStrings.writeLengthEncodedString(w, "héllo", StandardCharsets.UTF_8);
    PacketStrings.writeLengthEncodedString(w, null, StandardCharsets.UTF_8);
    PacketReader r = new PacketReader(w.toByteArray());
    for (long v : values) {
      assertEquals(v, r.readLengthEncodedInt());
    }
    assertEquals("héllo", PacketStrings.readLengthEncodedString(r, StandardCharsets.UTF_8));
    assertNull(PacketStrings.readLengthEncodedString(r, StandardCharsets.UTF_8));
    assertThrows(DecodeException.class, r::readByte);
    // a payload of exactly 16 MB - 1 is followed by an empty packet with the next sequence id
    PacketWriter big = new PacketWriter();
    big.writeBytes(new byte[0xFFFFFF]);
    byte[] framed = big.toPacket(7);
    assertEquals(0xFFFFFF + 8, framed.length);
    assertArrayEquals(bytes(0xFF, 0xFF, 0xFF, 7), Arrays.copyOf(framed, 4));
    assertArrayEquals(bytes(0, 0, 0, 8), Arrays.copyOfRange(framed, framed.length - 4, framed.length));
    assertArrayEquals(bytes(0xFF, 0x7A, 0x04, '#', '4', '2', 'S', '0', '2', 'n', 'o'), Arrays.copyOfRange(
        PacketEncoder.encodeError(1, SqlError.NO_SUCH_TABLE.withMessage("no"), StandardCharsets.UTF_8), 4, 15));
  }

  @Test
  public void binaryValuesRoundTripThroughTheCodec() throws Exception {
    Vector<Object> row = new Vector<Object>(Arrays.asList(42, 2.5, new CalendarDate(2024, 1, 15, 13, 30, 5),
        new CalendarDate(2024, 1, 15), "text"));
    int[] types = { 3, 5, 12, 10, 253 };
    PacketWriter w = new PacketWriter();
    for (int i = 0; i < types.length; i++) {
      MysqlTypeCodec.writeBinaryValue(types[i], w, StandardCharsets.UTF_8, i, new RowData(false, null, row, null));
    }
    PacketReader r = new PacketReader(w.toByteArray());
    assertEquals(42, MysqlTypeCodec.readBinaryValue(3, r, StandardCharsets.UTF_8));
    assertEquals(2.5, MysqlTypeCodec.readBinaryValue(5, r, StandardCharsets.UTF_8));
    assertEquals("2024-01-15 13:30:05",
        ((CalendarDate) MysqlTypeCodec.readBinaryValue(12, r, StandardCharsets.UTF_8)).toDateTimeString());
    assertEquals("2024-01-15", ((CalendarDate) MysqlTypeCodec.readBinaryValue(10, r, StandardCharsets.UTF_8)).toDateString());
    assertEquals("text", MysqlTypeCodec.readBinaryValue(253, r, StandardCharsets.UTF_8));
    // a DATETIME without microseconds is 7 bytes long, as Connector/J sends it
    PacketReader seven = new PacketReader(bytes(7, 0xE8, 0x07, 2, 29, 8, 0, 1, 9));
    assertEquals("2024-02-29 08:00:01",
        ((CalendarDate) MysqlTypeCodec.readBinaryValue(7, seven, StandardCharsets.UTF_8)).toDateTimeString());
    assertEquals(9, seven.readByte());
    assertEquals(3, MysqlTypeCodec.toMysqlTypeCode(Types.INTEGER));
    assertEquals("varchar(100)", MysqlTypeCodec.toDdlType(Types.VARCHAR, 100, Boolean.TRUE));
    assertEquals("0", MysqlTypeCodec.formatValueForType(1, "false"));
    assertThrows(UnsupportedTypeException.class, () -> MysqlTypeCodec.writeBinaryValue(245, new PacketWriter(),
        StandardCharsets.UTF_8, 0, new RowData(false, null, new Vector<Object>(Arrays.asList("x")), null)));
  }

  @Test
  public void nativePasswordAnswersAreCheckedAgainstTheStoredHash() throws Exception {
    assertEquals("*14E65567ABDB5135D0CFD9A70B3032C179A49EE7", UserInfo.nativeHash("secret"));
    AccessControl access = new AccessControl();
    access.addUser(UserInfo.withPassword("app", "secret", EnumSet.of(PrivilegeType.Select_priv)));
    access.addUser(UserInfo.withPassword("guest", "", EnumSet.noneOf(PrivilegeType.class)));
    byte[] scramble = "abcdefghij0123456789".getBytes(StandardCharsets.US_ASCII);
    assertNotNull(access.authenticate("app", scramble, AccessControl.scramble("secret", scramble)));
    assertNull(access.authenticate("app", scramble, AccessControl.scramble("wrong", scramble)));
    assertNull(access.authenticate("nobody", scramble, AccessControl.scramble("secret", scramble)));
    assertNotNull(access.authenticate("guest", scramble, new byte[0]));
    assertNull(access.authenticate("guest", scramble, AccessControl.scramble("x", scramble)));
    SecurityChecker checker = SecurityChecker.create(access, access.forDatabase("book"));
    assertTrue(checker.isAllowed("app", CommandType2.COM_FIELD_LIST.getPrivilege()));
    assertFalse(checker.isAllowed("guest", CommandType2.COM_FIELD_LIST.getPrivilege()));
    access.grant("BOOK", "guest", EnumSet.of(PrivilegeType.Select_priv));
    assertTrue(SecurityChecker.create(access, access.forDatabase("book")).isAllowed("guest", PrivilegeType.Select_priv));
  }

  @Test
  public void binaryJsonIsWrittenAsJsonText() throws Exception {
    byte[] doc = bytes(0x00, 0x02, 0x00, 0x20, 0x00, 0x12, 0x00, 0x01, 0x00, 0x13, 0x00, 0x01, 0x00, 0x05, 0x01, 0x00,
        0x02, 0x14, 0x00, 'a', 'b', 0x02, 0x00, 0x0c, 0x00, 0x04, 0x01, 0x00, 0x0c, 0x0a, 0x00, 0x01, 'x');
    assertEquals("{\"a\": 1, \"b\": [true, \"x\"]}", JsonbDecoder.decode(doc, 0, doc.length, "UTF-8"));
    assertEquals("-2", JsonbDecoder.decode(bytes(0x05, 0xFE, 0xFF), 0, 3, "UTF-8"));
    assertEquals("65534", JsonbDecoder.decode(bytes(0x06, 0xFE, 0xFF), 0, 3, "UTF-8"));
    assertEquals("123.45", JsonbDecoder.decode(bytes(0x0f, 0xF6, 5, 5, 2, 0x80, 0x7B, 0x2D), 0, 8, "UTF-8"));
    assertEquals("-123.45", JsonbDecoder.decode(bytes(0x0f, 0xF6, 5, 5, 2, 0x7F, 0x84, 0xD2), 0, 8, "UTF-8"));
    Exception e = assertThrows(Exception.class, () -> JsonbDecoder.decode(bytes(0x04, 9), 0, 2, "UTF-8"));
    assertEquals("JSON wrapper: Invalid JSONB literal value.", e.getMessage());
    assertThrows(Exception.class, () -> JsonbDecoder.decode(bytes(0x02, 0x01, 0x00, 0x40, 0x00), 0, 5, "UTF-8"));
  }

  @Test
  public void responseHeaderReadsItsBlock() {
    BitBuffer b = new BitBuffer();
    b.writeInt(0);
    b.writeShort(2);
    b.writeShort(3);
    b.write("a,b".getBytes(StandardCharsets.UTF_8));
    for (String type : new String[] { "int", "text" }) {
      b.writeShort(type.length());
      b.write(type.getBytes(StandardCharsets.UTF_8));
    }
    b.writeInt(5);
    b.writeInt(1);
    b.writeShort(65000);
    b.writeShort(1);
    b.writeShort(2);
    b.write(bytes(9, 8));
    b.writeInt(77);
    byte[] block = b.readBytes(b.remaining());
    int length = block.length - 4;
    block[3] = (byte) length;
    ResponseHeader h = new ResponseHeader();
    h.read(2, new BitBuffer(block));
    assertEquals(2, h.columnCount);
    assertEquals("a,b", h.columnNames.toString());
    assertEquals(Arrays.asList("int", "text"), h.columnTypes);
    assertEquals(5, h.flags);
    assertEquals(65000, h.rowCount);
    assertArrayEquals(bytes(9, 8), h.rowData.toByteArray());
    assertEquals(77, h.extra);
  }

  @Test
  public void protocolsAndProvidersOutsideTheBaseProviderAreRefused() throws Exception {
    ProviderException tds = assertThrows(ProviderException.class,
        () -> new ProtocolFactory().createProtocol("mysql://127.0.0.1:0", ProtocolFactory.TDS_PROTOCOL, null));
    assertEquals("The TDS protocol is not supported in this version of TDS Remoting JDBC.", tds.getMessage());
    ProviderRouter router = new ProviderRouter();
    ProviderException none = assertThrows(ProviderException.class,
        () -> router.openConnection(new ConnectionBase("URI=/none.xlsx")));
    assertEquals("No provider is registered for the MySQL protocol.", none.getMessage());
    assertThrows(ProviderException.class, () -> new MySqlProtocol().initialize());
  }

  @Test
  public void showStatementsAreReadFromInformationSchema() throws Exception {
    assertEquals("select @@autocommit", QueryCommand.clean("/* client */ select @@session.autocommit ;"));
    QueryCommand command = new QueryCommand(null, null);
    assertEquals("SELECT SCHEMA_NAME AS `Database` FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME LIKE 'b%'"
        + " ORDER BY SCHEMA_NAME", command.showQuery("SHOW DATABASES LIKE 'b%'"));
    assertTrue(command.showQuery("show full tables from `my book`").contains("TABLE_SCHEMA = 'my book'"));
    assertNull(command.showQuery("SELECT 1"));
    ProviderException e = assertThrows(ProviderException.class, () -> command.showQuery("SHOW ENGINES"));
    assertEquals("ParseError", e.getName());
    NameParts parts = new NameParts("TABLES");
    parts.read(ArgumentList.parse("SELECT * FROM t WHERE TABLE_SCHEMA = 'book' AND TABLE_NAME = 'Data'").getStatement());
    assertEquals("book", parts.getSchema());
    assertEquals("Data", parts.getTable());
  }

  /** A session whose output is kept, to read what a deferred value writes. */
  static final class Channel extends AbstractSequencedSource {
    final java.io.ByteArrayOutputStream sent = new java.io.ByteArrayOutputStream();
    final PacketOutput output = new PacketOutput(sent);

    Channel() {
      super("session", "1", null);
    }

    public int size() { return 0; }
    public java.nio.charset.Charset getCharset() { return StandardCharsets.UTF_8; }
    public int getLimit() { return 0; }
    public CapabilityFlags getFormat() { return null; }
    public ByteBuffer2 getBuffer() { return null; }
    public MySqlPacketReader getSource() { return null; }
    public PacketOutput getOutput() { return output; }
    public void log(int level, String source, String message) { }

    byte[] write(int type, int precision, int scale, byte[] value) {
      setValueType(type, precision, scale);
      sent.reset();
      StreamingBinaryValue v = new StreamingBinaryValue(this, new BinaryStream(value));
      assertEquals(value.length, v.length());
      v.write();
      output.flush();
      return sent.toByteArray();
    }
  }

  @Test
  public void streamedBinaryValuesAreEncodedForTheirColumnType() throws Exception {
    Channel c = new Channel();
    assertArrayEquals(bytes(3, 1, 2, 3), c.write(252, 0, 0, bytes(1, 2, 3)));
    assertArrayEquals(bytes(4, 'a', 'b', 0, 0), c.write(254, 4, 0, bytes('a', 'b')));
    assertArrayEquals(bytes(2, 0, 5), c.write(16, 10, 0, bytes(0, 0, 5)));
    assertArrayEquals("\u00041.25".getBytes(StandardCharsets.US_ASCII), c.write(246, 10, 2, "1.245".getBytes(StandardCharsets.US_ASCII)));
    byte[] big = new byte[300];
    byte[] out = c.write(252, 0, 0, big);
    assertArrayEquals(bytes(0xFC, 0x2C, 0x01), Arrays.copyOf(out, 3));
    assertEquals(303, out.length);
    RuntimeException e = assertThrows(RuntimeException.class, () -> c.write(16, 8, 0, bytes(1, 2)));
    assertEquals("The value of 2 bytes does not fit BIT(8).", e.getMessage());
    assertThrows(RuntimeException.class, () -> c.write(246, 10, 2, "x".getBytes(StandardCharsets.US_ASCII)));
    // a stream shorter than its length
    c.setValueType(252, 0, 0);
    StreamingBinaryValue cut = new StreamingBinaryValue(c, new BinaryStream(new java.io.ByteArrayInputStream(bytes(1)), 4));
    assertTrue(assertThrows(RuntimeException.class, cut::write).getMessage().contains("ended after 1 of 4"));
  }
}
