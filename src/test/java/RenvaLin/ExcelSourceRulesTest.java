package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ExcelSourceRulesTest {

    @TempDir
    File dir;

    /** Runs the common set-up of the ADO operations on a connection and returns the properties it builds. */
    private AttributeReader configure(Properties props) throws Exception {
        ConnectionBase connection = new ConnectionBase(props);
        Connection2 context = new Connection2();
        context.setAttribute("connection", connection);
        ExcelSourceOperation op = new ExcelSourceOperation();
        op.initialize(context);
        return op.props;
    }

    private Properties workbook(String... pairs) throws Exception {
        File file = new File(dir, "book.xlsx");
        Files.write(file.toPath(), new byte[0]);
        Properties props = new Properties();
        props.setProperty("URI", file.getPath());
        props.setProperty("BufferChanges", "false");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            props.setProperty(pairs[i], pairs[i + 1]);
        }
        return props;
    }

    @Test
    void headerLocationFollowsHeaderAndOrientation() throws Exception {
        // Header defaults to true, as the property catalogue says
        assertEquals("default_property_key_name=Top&", configure(workbook()).get("headerlocation"));
        assertEquals("default_property_key_name=None&",
            configure(workbook("Header", "false")).get("headerlocation"));
        assertEquals("default_property_key_name=Left&",
            configure(workbook("Orientation", "Horizontal")).get("headerlocation"));

        String perSheet = configure(workbook("Header", "Sheet1=true,Sheet2=false")).get("headerlocation");
        assertTrue(perSheet.contains("sheet1=Top&"), perSheet);
        assertTrue(perSheet.contains("sheet2=None&"), perSheet);
    }

    @Test
    void settingsArePassedUnderTheNamesTheReadersUse() throws Exception {
        AttributeReader props = configure(workbook("EmptyValueMode", "ReadAsNull", "NullValueMode", "ReadAsEmpty",
            "DefineTables", "Totals=Sheet1!A1:D20", "TypeDetectionScheme", "RowScan", "RowScanDepth", "50"));
        assertEquals("ReadAsNull", props.get("emptyvaluemode"));
        assertEquals("ReadAsEmpty", props.get("nullvaluemode"));
        assertEquals(new File(dir, "book.xlsx").getPath(), props.get("file"));
        assertEquals("true", props.get("CloseFile"));
        assertEquals("totals", props.get("DefineTableName"));
        assertEquals("Sheet1#A1:D20", props.get("DefineTableValue"));
        assertEquals("50", props.get("RowScanDepth"));
    }

    @Test
    void badSourcesFailWithTheProviderMessage() throws Exception {
        File csv = new File(dir, "data.csv");
        Files.write(csv.toPath(), new byte[0]);
        Properties props = new Properties();
        props.setProperty("URI", csv.getPath());
        ProviderException e = assertThrows(ProviderException.class, () -> configure(props));
        assertTrue(e.getMessage().contains("You must specify an Excel file"), e.getMessage());

        Properties folder = new Properties();
        folder.setProperty("URI", dir.getPath());
        folder.setProperty("BufferChanges", "false");
        e = assertThrows(ProviderException.class, () -> configure(folder));
        assertTrue(e.getMessage().contains("only supported when AggregateFiles=true"), e.getMessage());

        e = assertThrows(ProviderException.class,
            () -> configure(workbook("AggregateFiles", "true", "BufferChanges", "true")));
        assertTrue(e.getMessage().contains("BufferChanges"), e.getMessage());
    }

    @Test
    void uriSchemesNameTheStorage() throws Exception {
        assertEquals(StorageType.LOCAL_FILE, UriSchemes.detectType("C:/data/book.xlsx", null));
        assertEquals(StorageType.LOCAL_FILE, UriSchemes.detectType("file:///data/book.xlsx", null));
        assertEquals(StorageType.AMAZON_S3, UriSchemes.detectType("s3://bucket/book.xlsx", null));
        assertEquals(StorageType.SHARE_POINT_REST, UriSchemes.detectType("sprest://Documents/book.xlsx", null));
        assertEquals(StorageType.CUSTOM_STREAM, UriSchemes.detectType("{stream}", null));
        assertEquals(StorageType.UNKNOWN, UriSchemes.detectType("gopher://host/book.xlsx", null));

        assertEquals(StorageType.AMAZON_S3, UriSchemes.getType("Amazon S3"));
        assertEquals(StorageType.UNKNOWN, UriSchemes.getType("Auto"));
        assertEquals("s3://", UriSchemes.getPrefix(StorageType.AMAZON_S3));

        UriSchemes.checkUri(StorageType.AMAZON_S3, "s3://bucket/book.xlsx");
        assertThrows(ProviderException.class, () -> UriSchemes.checkUri(StorageType.AMAZON_S3, "box://book.xlsx"));

        assertTrue(UriSchemes.isObjectStorage(StorageType.WASABI));
        assertFalse(UriSchemes.isHierarchical(StorageType.AZURE_BLOB));
        assertTrue(UriSchemes.isHierarchical(StorageType.SFTP));
        assertTrue(UriSchemes.isSupported(StorageType.ONE_DRIVE));
        assertFalse(UriSchemes.isSupported(StorageType.UNKNOWN));
    }

    @Test
    void rangeReferencesAreReadFromDefinedTables() {
        assertNull(AddressRule.parse("Sheet1"));

        AddressRule rule = AddressRule.parse("Sheet1#$B$2:D20");
        assertTrue(rule.valid);
        assertEquals("Sheet1", rule.name);
        assertEquals(2, rule.range.startIndex);
        assertEquals(4, rule.range.endIndex);
        assertEquals(2, rule.range.firstRow);
        assertEquals(20, rule.range.lastRow);

        AddressRule open = AddressRule.parse("Data#A:C");
        assertTrue(open.valid);
        assertEquals(1, open.range.firstRow);
        assertEquals(-1, open.range.lastRow);

        assertFalse(AddressRule.parse("Data#not a range").valid);

        assertEquals("A", RangeHelper.columnName(1));
        assertEquals("AA", RangeHelper.columnName(27));
        assertEquals("B3:D", RangeHelper.toFixedRange(new DataRange(2, 4, 3, 0)).toString());
        assertFalse(RangeHelper.isFixedRange(new DataRange(2, 4, 3, 0)));
        assertTrue(RangeHelper.isFixedRange(new DataRange(2, 4, 3, 9)));
    }

    @Test
    void listTablesRequestsAreCheckedAgainstTheConnection() throws Exception {
        ConnectionBase connection = new ConnectionBase(new Properties());
        Connection2 context = new Connection2(new AttributeReader());
        context.setAttribute("connection", connection);
        assertTrue(ConfigValidator.shouldLoad(context));
        context.getProperties().set("TableType", "VIEW");
        assertFalse(ConfigValidator.shouldLoad(context));
        context.getProperties().set("TableType", "VIEW, TABLE");
        assertTrue(ConfigValidator.shouldLoad(context));
        context.getProperties().set("SchemaName", "Other");
        assertFalse(ConfigValidator.shouldLoad(context));

        AttributeReader request = new AttributeReader();
        request.set("ConnectionType", "Carrier Pigeon");
        assertThrows(ProviderException.class, () -> ConfigValidator.validate(request, connection));
        request.set("ConnectionType", "Amazon S3");
        ConfigValidator.validate(request, connection);
    }
}
