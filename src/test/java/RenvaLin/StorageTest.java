package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

public class StorageTest {

  @Test
  void fileListKeepsMatchingFilesAndAllFolders() {
    ArrayList<DateFilter> include = new ArrayList<DateFilter>();
    DateFilter xlsx = new DateFilter();
    xlsx.value = "*.xlsx";
    include.add(xlsx);
    ArrayList<DateFilter> exclude = new ArrayList<DateFilter>();
    DateFilter tmp = new DateFilter();
    tmp.value = "~*";
    exclude.add(tmp);
    FileList list = new FileList(include, exclude, true);
    list.add(new FileEntry2(StorageType.LOCAL_FILE, "/d/Book.XLSX"));
    list.add(new FileEntry2(StorageType.LOCAL_FILE, "/d/notes.txt"));
    list.add(new FileEntry2(StorageType.LOCAL_FILE, "/d/~lock.xlsx"));
    list.add(new FileEntry2(StorageType.LOCAL_FILE, "/d/sub/"));
    assertEquals(2, list.size());
    assertEquals("Book.XLSX", list.get(0).getName());
    assertTrue(list.get(1).isDirectory());
    assertEquals("/d/", list.get(0).getDirectory());
  }

  @Test
  void jsonPagesAreReadByPath() throws Exception {
    Object root = PagedResponseReader.parseJson("{\"value\":[{\"name\":\"a\",\"folder\":{\"childCount\":2}}],\"@odata.nextLink\":\"https://x/next\",\"error\":{\"message\":\"m \\u00e9\"}}");
    assertEquals("https://x/next", PagedResponseReader.selectText(root, "/json/[@odata.nextLink]"));
    assertEquals("m \u00e9", PagedResponseReader.selectText(root, "/json/error/message"));
    AttributeReader item = new AttributeReader();
    PagedResponseReader.flatten(PagedResponseReader.select(root, "/json/value"), "", item);
    assertEquals("2", item.get("folder.childCount"));
    assertThrows(ProviderException.class, () -> PagedResponseReader.parseJson("{\"a\":}"));
  }

  @Test
  void uriPartsAndRegexMatches() throws Exception {
    RemoteFileInfo info = new RemoteFileInfo("sftp://host.example:2222/dir/My%20Book.xlsx");
    assertEquals("host.example", info.getHost());
    assertEquals(2222, info.getPort());
    assertEquals("My Book.xlsx", info.getFileName());
    RegexMatcher m = new RegexMatcher("abfs[s]{0,1}:\\/\\/([a-z0-9-]+)(\\/.*){0,1}");
    assertTrue(m.matches("abfss://fs/a/b.xlsx"));
    assertEquals("fs", m.match("abfss://fs/a/b.xlsx").group(1));
    assertFalse(m.match("s3://x").found());
  }

  @Test
  void objectKeysAndSignedQueriesAreEncoded() {
    assertEquals("a%20b/c", AmazonS3Storage.encodePath("a b/c"));
    assertEquals("k/x.xlsx", AmazonS3Storage.key("/k//x.xlsx"));
    assertEquals("prefix=a%2Fb&z=1", AwsUtil.canonicalQuery("z=1&prefix=a/b"));
  }
}
