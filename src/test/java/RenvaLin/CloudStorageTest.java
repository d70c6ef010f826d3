package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.AzureBlobStub;
import stubs.BoxStub;
import stubs.CloudProxy;
import stubs.DropboxStub;
import stubs.GoogleDriveStub;
import stubs.GraphStub;
import stubs.S3Stub;
import stubs.StubServer;
import stubs.WebHdfsStub;

/**
 * The storage connectors against the stand-ins of stubs/: each lists a folder (over several
 * pages), downloads a workbook, and fails on a missing one with the service's error; the driver
 * reads a remote workbook; AggregateFiles reads a folder of workbooks.
 */
public class CloudStorageTest {
  static final String KEY = Base64.getEncoder().encodeToString("0123456789abcdef".getBytes());
  @TempDir
  static File dir;
  static File book;
  static CloudProxy proxy;
  static S3Stub s3;
  static WebHdfsStub hdfs;
  static List<StubServer> stubs = new ArrayList<StubServer>();

  @BeforeAll
  static void start() throws Exception {
    File reports = new File(dir, "store/reports");
    new File(reports, "sub").mkdirs();
    book = TestWorkbooks.write(new File(reports, "book.xlsx"), new TestWorkbooks.Sheet("Sheet1", new Object[] { "name", "qty" },
        new Object[] { "apple", 3 }), new TestWorkbooks.Sheet("People", new Object[] { "id" }, new Object[] { 1 }));
    Files.writeString(new File(reports, "a.txt").toPath(), "x");
    Files.writeString(new File(reports, "sub/c.xlsx").toPath(), "x");
    File store = new File(dir, "store");
    s3 = new S3Stub(dir, "AKID", "SECRET");
    hdfs = new WebHdfsStub(store);
    WebHdfsStub adl = new WebHdfsStub(store);
    adl.token = "tok";
    BoxStub box = new BoxStub(store, "tok");
    DropboxStub dropbox = new DropboxStub(store, "tok");
    proxy = new CloudProxy(dir).route("*.amazonaws.com", s3).route("*.wasabisys.com", s3).route("*.oraclecloud.com", s3)
        .route("*.appdomain.cloud", s3).route("*.linodeobjects.com", s3).route("*.blob.core.windows.net", new AzureBlobStub(dir, "acct", KEY, "sg"))
        .route("graph.microsoft.com", new GraphStub(store, "tok")).route("www.googleapis.com", new GoogleDriveStub(store, "tok"))
        .route("api.dropboxapi.com", dropbox).route("content.dropboxapi.com", dropbox).route("api.box.com", box)
        .route("dl.boxcloud.com", box).route("*.azuredatalakestore.net", adl);
    stubs.add(s3.listen());
    stubs.add(hdfs.listen());
  }

  @AfterAll
  static void stop() throws Exception {
    proxy.close();
    stubs.forEach(StubServer::close);
  }

  /** A session of the connector for a URI, made as ExcelSourceOperation makes it, with what it downloads. */
  static final class Remote {
    final StorageRequest request;
    final FileSystemSession session;
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    Remote(String connectionString) throws Exception {
      ConnectionBase connection = new ConnectionBase(connectionString);
      Connection2 context = new Connection2();
      context.setAttribute("connection", connection);
      ConfigValidator.applyConfig(context.getProperties(), connection);
      SourcePaths.prepareConnection(context, context.getProperties(), connection);
      request = new StorageRequest(context, context.getProperties());
      request.setOutputStream(bytes);
      session = StorageProviderFactory.getInstance().createConnector(request);
    }

    List<String> listFolder() throws Exception {
      List<String> names = new ArrayList<String>();
      for (FileEntry2 e : session.list(new FileEntry2(request.getStorageType(), new FileEntry2(null, request.getPath()).getDirectory()))) {
        names.add(e.getName() + (e.isFile() ? "" : "/"));
      }
      names.sort(null);
      return names;
    }

    byte[] download() throws Exception {
      session.download(new FileEntry2(request.getStorageType(), request.getPath(), true, null));
      return bytes.toByteArray();
    }
  }

  /** Lists the folder of reports/book.xlsx on the store, downloads the book, and returns the error for a missing book. */
  static String check(String connectionString) throws Exception {
    Remote r = new Remote(connectionString);
    assertEquals(List.of("a.txt", "book.xlsx", "sub/"), r.listFolder(), connectionString);
    assertArrayEquals(Files.readAllBytes(book.toPath()), r.download(), connectionString);
    Remote missing = new Remote(connectionString.replace("book.xlsx", "nosuch.xlsx"));
    return assertThrows(ProviderException.class, missing::download).getMessage();
  }

  @Test
  void s3AndCompatibleStoresListDownloadAndReportMissingKeys() throws Exception {
    String keys = ";AccessKey=AKID;SecretKey=SECRET;" + proxy.connectionProperties();
    String missing = "HTTP protocol error. 404 Not Found S3: The specified key does not exist.";
    assertEquals(missing, check("URI=s3://store/reports/book.xlsx;StorageBaseURL=" + s3.getUrl() + ";AccessKey=AKID;SecretKey=SECRET"));
    assertEquals(missing, check("URI=s3://store/reports/book.xlsx;Region=us-west-2" + keys));
    assertEquals(missing, check("URI=s3://store/reports/book.xlsx;StorageBaseURL=https://us-east-1.linodeobjects.com" + keys));
    assertEquals(missing, check("URI=wasabi://store/reports/book.xlsx" + keys));
    assertEquals(missing, check("URI=os://store/reports/book.xlsx;OracleNamespace=ns" + keys));
    assertTrue(check("URI=ibmobjectstorage://store/reports/book.xlsx;AuthScheme=HMAC;Region=eu-de" + keys).contains("404"));
    Remote forged = new Remote("URI=s3://store/reports/book.xlsx;StorageBaseURL=" + s3.getUrl() + ";AccessKey=AKID;SecretKey=WRONG");
    assertTrue(assertThrows(ProviderException.class, forged::download).getMessage().contains("signature we calculated does not match"));
  }

  @Test
  void linodeFileSystemWritesMovesListsAndDeletesObjects() throws Exception {
    Remote r = new Remote("URI=s3://store/reports/book.xlsx;StorageBaseURL=https://us-east-1.linodeobjects.com;AccessKey=AKID;SecretKey=SECRET;"
        + proxy.connectionProperties());
    S3ConnectionBuilder client = new S3ConnectionBuilder(r.request);
    client.setPrefix("reports/");
    client.setUsePrefix(true);
    client.setDelimiter("/");
    List<String> keys = new ArrayList<String>();
    do {
      client.listObjects();
      client.getObjects().forEach(e -> keys.add(e.getName()));
      client.setMarker(client.getNextMarker());
    } while (client.getNextMarker().length() > 0);
    assertEquals(List.of("reports/a.txt", "reports/book.xlsx"), keys);
    assertArrayEquals(Files.readAllBytes(book.toPath()), client.getObject("reports/book.xlsx"));

    LinodeFileSystem fs = new LinodeFileSystem(null, null, r.request);
    fs.setServiceProvider(255);
    fs.config("URL=" + s3.getUrl());
    fs.setAccessKey("AKID");
    fs.setSecretKey("SECRET");
    fs.setEncryptionPassword("pw");
    fs.createDirectory("/linode");
    fs.setObjectData("hello".getBytes());
    fs.createFile("/linode/in/a.txt", false);
    assertEquals(48, new File(dir, "linode/in/a.txt").length());
    assertEquals("Item with the same name already exists.", assertThrows(CompressionException.class, () -> fs.createFile("/linode/in/a.txt", false)).getMessage());
    fs.moveFile("/linode/in/a.txt", "/linode/out/b.txt");
    assertArrayEquals("hello".getBytes(), fs.getObject("out/b.txt"));
    assertEquals("HTTP protocol error. 404 Not Found S3: The specified key does not exist.", assertThrows(CompressionException.class, () -> fs.getObject("in/a.txt")).getMessage());
    fs.removeDirectory("/linode/out", true);
    fs.clearDirectory("/linode");
    assertFalse(new File(dir, "linode").exists());
    // over TLS the client accepts the certificate its SSLServerCert names
    LinodeFileSystem pinned = new LinodeFileSystem(null, null, r.request);
    pinned.setServiceProvider(255);
    pinned.config("URL=https://us-east-1.linodeobjects.com");
    for (String option : proxy.connectionProperties().split(";"))
      pinned.config(option);
    pinned.setAccessKey("AKID");
    pinned.setSecretKey("SECRET");
    pinned.setBucket("store");
    assertArrayEquals(Files.readAllBytes(book.toPath()), pinned.getObject("reports/book.xlsx"));
  }

  @Test
  void azureAndMicrosoftGraphStoresListDownloadAndReportMissingItems() throws Exception {
    String p = ";" + proxy.connectionProperties();
    assertTrue(check("URI=azureblob://store/reports/book.xlsx;AzureStorageAccount=acct;AzureAccessKey=" + KEY + p).endsWith("(BlobNotFound)"));
    assertTrue(check("URI=azureblob://store/reports/book.xlsx;AzureStorageAccount=acct;AzureSharedAccessSignature=sv=1&sig=sg" + p).endsWith("(BlobNotFound)"));
    assertEquals("HTTP protocol error. 404 Not Found WebHDFS: File does not exist: /reports/nosuch.xlsx",
        check("URI=adl://reports/book.xlsx;AzureStorageAccount=acct;OAuthAccessToken=tok" + p));
    String itemNotFound = "HTTP protocol error. 404 Not Found The resource could not be found.";
    assertEquals(itemNotFound, check("URI=onedrive://reports/book.xlsx;OAuthAccessToken=tok" + p));
    assertEquals(itemNotFound, check("URI=sprest://Documents/reports/book.xlsx;StorageBaseURL=https://contoso.sharepoint.com/sites/team;OAuthAccessToken=tok" + p));
    Remote noToken = new Remote("URI=onedrive://reports/book.xlsx;OAuthAccessToken=expired" + p);
    assertTrue(assertThrows(ProviderException.class, noToken::listFolder).getMessage().contains("401"));
  }

  @Test
  void driveDropboxBoxAndHdfsListDownloadAndReportMissingFiles() throws Exception {
    String p = ";OAuthAccessToken=tok;" + proxy.connectionProperties();
    assertTrue(check("URI=gdrive://reports/book.xlsx" + p).contains("Unable to find the specified resource: reports/nosuch.xlsx"));
    assertEquals("HTTP protocol error. 409 Conflict Dropbox: path/not_found/..", check("URI=dropbox://reports/book.xlsx" + p));
    assertEquals("The Box file 'reports/nosuch.xlsx' was not found.", check("URI=box://reports/book.xlsx" + p));
    assertEquals("HTTP protocol error. 404 Not Found WebHDFS: File does not exist: /reports/nosuch.xlsx",
        check("URI=webhdfs://localhost:" + hdfs.getUrl().replaceAll(".*:", "") + "/reports/book.xlsx;User=hdfs"));
  }

  @Test
  void pathStoreResolvesDrivePathsToIdsOverPagedListings() throws Exception {
    Remote r = new Remote("URI=gdrive://reports/book.xlsx;OAuthAccessToken=tok;" + proxy.connectionProperties());
    List<String> listed = new ArrayList<String>();
    ListenerAdapter adapter = new ListenerAdapter(r.request);
    adapter.setListener((name, isDirectory, size, info, extra) -> listed.add(name + (isDirectory ? "/" : "")));
    PathStore store = new PathStore(r.request, adapter);
    adapter.setSource(store);
    assertTrue(store.exists("/reports/book.xlsx"));
    assertEquals(List.of("reports/", "a.txt", "book.xlsx"), listed);
    listed.clear();
    assertFalse(store.exists("/reports/nosuch.xlsx"));
    assertEquals(List.of("a.txt", "book.xlsx", "sub/"), listed);
    assertEquals(604, assertThrows(CompressionException.class, () -> store.delete("/nowhere/book.xlsx")).getCode());
  }

  @Test
  void theDriverReadsARemoteWorkbook() throws Exception {
    String[] urls = { "URI=s3://store/reports/book.xlsx;StorageBaseURL=" + s3.getUrl() + ";AccessKey=AKID;SecretKey=SECRET",
        "URI=dropbox://reports/book.xlsx;OAuthAccessToken=tok;" + proxy.connectionProperties() };
    for (String url : urls) {
      try (Connection c = DriverManager.getConnection("jdbc:excel:" + url)) {
        List<String> tables = new ArrayList<String>();
        ResultSet rs = c.getMetaData().getTables(null, null, null, null);
        while (rs.next()) {
          tables.add(rs.getString("TABLE_NAME"));
        }
        assertEquals(List.of("Sheet1", "People"), tables);
      }
    }
    String missing = "jdbc:excel:URI=dropbox://reports/nosuch.xlsx;OAuthAccessToken=tok;" + proxy.connectionProperties();
    assertTrue(assertThrows(java.sql.SQLException.class, () -> DriverManager.getConnection(missing)).getMessage()
        .contains("Downloading the excel file failed. Error: RenvaLin.ProviderException: HTTP protocol error. 409 Conflict Dropbox: path/not_found/.."));
  }

  @Test
  void aggregateFilesReadsTheWorkbooksOfAFolder() throws Exception {
    File folder = new File(dir, "months");
    new File(folder, "q2").mkdirs();
    TestWorkbooks.write(new File(folder, "jan.xlsx"), new TestWorkbooks.Sheet("Sales", new Object[] { "item", "qty" }, new Object[] { "apple", 1 }));
    TestWorkbooks.write(new File(folder, "feb.xlsx"), new TestWorkbooks.Sheet("Sales", new Object[] { "item", "qty" }, new Object[] { "pear", 2 }));
    TestWorkbooks.write(new File(folder, "q2/apr.xlsx"), new TestWorkbooks.Sheet("Sales", new Object[] { "item", "qty" }, new Object[] { "fig", 4 }));
    Files.writeString(new File(folder, "notes.txt").toPath(), "not a workbook");
    String url = "jdbc:excel:URI=" + folder + ";AggregateFiles=true;BufferChanges=false";
    assertEquals(List.of("apple", "pear"), items(url));
    assertEquals(List.of("apple", "fig", "pear"), items(url + ";IncludeSubdirectories=true"));
    String buffered = "jdbc:excel:URI=" + folder + ";AggregateFiles=true";
    assertTrue(assertThrows(java.sql.SQLException.class, () -> DriverManager.getConnection(buffered)).getMessage().contains("BufferChanges must be set to false"));
    String plain = "jdbc:excel:URI=" + folder;
    assertTrue(assertThrows(java.sql.SQLException.class, () -> DriverManager.getConnection(plain)).getMessage().contains("only supported when AggregateFiles=true"));
  }

  private static List<String> items(String url) throws Exception {
    List<String> items = new ArrayList<String>();
    try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.createStatement().executeQuery("SELECT item FROM Sales")) {
      while (rs.next()) {
        items.add(rs.getString(1));
      }
    }
    items.sort(null);
    return items;
  }

  @Test
  void serverCertificatesAndErrorBodiesFollowTheirRules() throws Exception {
    String pinnedElsewhere = proxy.connectionProperties().replaceAll("SSLServerCert=\\w+", "SSLServerCert=" + "ab".repeat(32));
    Remote untrusted = new Remote("URI=onedrive://reports/book.xlsx;OAuthAccessToken=tok;" + pinnedElsewhere);
    assertTrue(assertThrows(ProviderException.class, untrusted::listFolder).getMessage().contains("SSLServerCert"));
    assertEquals("https://host/a/b", PathStorage.cleanPath("https://host//a\\b"));
    ErrorParser parser = new ErrorParser("S3", new ErrorRules());
    assertNotNull(parser.parse("<Error><Code>SlowDown</Code><Message>Reduce your request rate.</Message></Error>".getBytes()));
    assertEquals("S3: Reduce your request rate.", parser.getMessage());
    assertNull(parser.parse("{\"error\":{\"code\":\"itemNotFound\",\"message\":\"gone\"}}".getBytes()));
    assertEquals("itemNotFound", parser.getCode());
    assertEquals("{\"path\":\"/a\",\"recursive\":false}", new JsonBuilder().put("/json/path", "/a", FieldType.STRING)
        .put("/json/recursive", "false", FieldType.BOOLEAN).toString());
  }

  @Test
  void jsonPagesAreReadAsTheirTextArrives() throws Exception {
    List<String> seen = new ArrayList<String>();
    PagedResponseReader reader = new PagedResponseReader(null);
    reader.setPaths(List.of("/json/", "/json/entries/"));
    reader.setHandler(c -> seen.add(c.getProperties().get("name") + ":" + c.getProperties().get("cursor")));
    char[] text = "{\"entries\":[{\"name\":\"a}\"},{\"name\":\"b\"}],\"cursor\":\"c1\"}".toCharArray();
    reader.write(text, 0, 20);
    assertTrue(seen.isEmpty());
    reader.write(text, 20, text.length - 20);
    assertEquals(List.of("a}:null", "b:null", "null:c1"), seen);
  }
}
