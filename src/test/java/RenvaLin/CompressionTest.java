package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The codecs and archive classes: LZMA/LZMA2 against data made by xz-utils, DEFLATE against
 * java.util.zip, zip extraction, WinZip AES entries, split volumes and tar entry rules.
 */
public class CompressionTest {
  @TempDir
  File dir;

  /** The data of src/test/resources/compress-sample.*: text lines, then 8 KB of noise. */
  static byte[] sample() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < 1000; i++) {
      byte[] line = ("Row " + i + ": " + (i * 7919 % 10007) + " alpha beta gamma\n").getBytes();
      out.write(line, 0, line.length);
    }
    int x = 12345;
    for (int i = 0; i < 8192; i++) {
      x = (x * 1103515245 + 12345) & 0x7fffffff;
      out.write((x >> 16) & 0xff);
    }
    return out.toByteArray();
  }

  static byte[] resource(String name) throws IOException {
    try (InputStream in = CompressionTest.class.getResourceAsStream("/" + name)) {
      return in.readAllBytes();
    }
  }

  static byte[] inflate(byte[] raw, int size) throws Exception {
    Inflater inf = new Inflater(true);
    inf.setInput(raw);
    byte[] out = new byte[size + 1];
    int n = 0;
    while (!inf.finished() && n < out.length) {
      int k = inf.inflate(out, n, out.length - n);
      if (k == 0 && inf.needsInput())
        break;
      n += k;
    }
    assertTrue(inf.finished());
    return Arrays.copyOf(out, n);
  }

  static byte[] deflate(byte[] data, int level) throws IOException {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    EncodingOutputStream out = new EncodingOutputStream(bo, level);
    out.write(data, 0, data.length);
    out.close();
    return bo.toByteArray();
  }

  // LZMA

  @Test
  public void lzma2StreamOfXzUtilsDecodes() throws Exception {
    byte[] expected = sample();
    InputStream in = new LzmaInputStream(new ByteArrayInputStream(resource("compress-sample.lzma2")), 1 << 16);
    assertArrayEquals(expected, in.readAllBytes());
    assertEquals(-1, in.read());
  }

  @Test
  public void corruptLzma2StreamsAreRejected() throws Exception {
    byte[] data = resource("compress-sample.lzma2");
    byte[] flipped = data.clone();
    flipped[200] ^= 0x55;
    assertThrows(IOException.class, () -> new LzmaInputStream(new ByteArrayInputStream(flipped), 1 << 16).readAllBytes());
    // the first chunk must reset the dictionary; control bytes 3..0x7f do not exist
    assertThrows(CorruptStreamException.class, () -> new LzmaInputStream(new ByteArrayInputStream(new byte[] { 2, 0, 0, 'x' }), 4096).read());
    assertThrows(CorruptStreamException.class, () -> new LzmaInputStream(new ByteArrayInputStream(new byte[] { 1, 0, 0, 'x', 3 }), 4096).readAllBytes());
    // a chunk cut short
    assertThrows(IOException.class, () -> new LzmaInputStream(new ByteArrayInputStream(Arrays.copyOf(data, 500)), 1 << 16).readAllBytes());
  }

  @Test
  public void lzmaCoderTaskDecodesXzUtilsLzmaData() throws Exception {
    byte[] expected = sample();
    byte[] lzma = resource("compress-sample.lzma");
    // .lzma: 5 property bytes, 8 size bytes (unknown: end marker), then the coder stream
    LzmaDecoderTask task = new LzmaDecoderTask();
    task.setHeader(Arrays.copyOf(lzma, 5));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    task.setInputPort(0, new TaskInput(new ByteArrayInputStream(lzma, 13, lzma.length - 13), -1));
    task.setOutputPort(0, new TaskOutput(out));
    task.execute();
    assertArrayEquals(expected, out.toByteArray());

    // with the unpacked size known, and the properties read from the input
    out.reset();
    byte[] noSize = new byte[lzma.length - 8];
    System.arraycopy(lzma, 0, noSize, 0, 5);
    System.arraycopy(lzma, 13, noSize, 5, lzma.length - 13);
    new LzmaStreamDecoder().decode(new ByteArrayInputStream(noSize), out, expected.length);
    assertArrayEquals(expected, out.toByteArray());
  }

  @Test
  public void matchFindersReportRealMatches() throws Exception {
    byte[] data = sample();
    // LZMA SDK binary tree finder over the input window
    LzMatchFinder bt = new LzMatchFinder();
    assertTrue(bt.configure(1 << 16, 4096, 273, 274));
    bt.setStream(new ByteArrayInputStream(data));
    bt.reset();
    int[] d = new int[2 * 274];
    int found = 0;
    for (int p = 0; p < data.length; p++) {
      int n = bt.getMatches(d);
      int last = 0;
      for (int k = 0; k < n; k += 2) {
        int len = d[k], dist = d[k + 1];
        assertTrue(len > last && p - dist - 1 >= 0, "position " + p);
        for (int j = 0; j < len; j++)
          assertEquals(data[p - dist - 1 + j], data[p + j]);
        last = len;
        found++;
      }
    }
    assertTrue(found > data.length / 4);

    // xz-style finders (4 and 20 select the two kinds)
    for (int kind : new int[] { 4, 20 }) {
      MatchFinder mf = MatchFinder.create(1 << 16, 0, 4096, 64, 273, kind, 0);
      assertEquals(data.length, mf.fillWindow(data, 0, data.length));
      mf.setFinishing();
      int matches = 0;
      for (int p = 0; p < data.length; p++) {
        IntPairs m = mf.getMatchFinderState();
        assertTrue(mf.matchesPattern(m), "kind " + kind + " position " + p);
        matches += m.count;
      }
      assertTrue(matches > data.length / 4, "kind " + kind);
    }
    assertThrows(IllegalArgumentException.class, () -> MatchFinder.create(1 << 16, 0, 4096, 64, 273, 7, 0));
  }

  @Test
  public void bitTreesRoundTripThroughTheRangeCoder() throws Exception {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    RangeEncoder enc = new RangeEncoder();
    enc.setStream(bo);
    enc.init();
    BitTreeCoder tree = new BitTreeCoder(8);
    BitTreeCoder reverse = new BitTreeCoder(4);
    tree.initProbs();
    reverse.initProbs();
    byte[] text = sample();
    for (int i = 0; i < 5000; i++) {
      tree.encode(enc, text[i] & 0xff);
      reverse.encodeReverse(enc, i & 15);
    }
    enc.encodeDirectBits(0x2A5, 10);
    enc.flushData();
    // symbols seen often cost less than symbols never seen
    assertTrue(tree.getPrice('a') < tree.getPrice(0xF7));
    assertTrue(bo.size() < 5000 + 2500);

    RangeDecoder dec = new RangeDecoder();
    dec.setInput(new ByteArrayInputStream(bo.toByteArray()));
    dec.init();
    short[] probs = new short[256];
    short[] rprobs = new short[16];
    RangeDecoder.initProbs(probs);
    RangeDecoder.initProbs(rprobs);
    for (int i = 0; i < 5000; i++) {
      int m = 1;
      for (int b = 0; b < 8; b++)
        m = (m << 1) | dec.decodeBit(probs, m);
      assertEquals(text[i] & 0xff, m - 256);
      int r = 0;
      m = 1;
      for (int b = 0; b < 4; b++) {
        int bit = dec.decodeBit(rprobs, m);
        m = (m << 1) | bit;
        r |= bit << b;
      }
      assertEquals(i & 15, r);
    }
    assertEquals(0x2A5, dec.decodeDirectBits(10));
  }

  // DEFLATE

  @Test
  public void deflateOutputInflatesWithJavaUtilZip() throws Exception {
    byte[] data = sample();
    byte[] big = new byte[200000];
    for (int i = 0; i < big.length; i++)
      big[i] = data[i % data.length];
    for (int level : new int[] { 1, 6 }) {
      byte[] z = deflate(data, level);
      assertArrayEquals(data, inflate(z, data.length));
      assertTrue(z.length < data.length / 2);
      byte[] zb = deflate(big, level);
      assertArrayEquals(big, inflate(zb, big.length));
    }
    // empty input, and the decoder of the group reading it back
    assertArrayEquals(new byte[0], inflate(deflate(new byte[0], 6), 0));
    assertArrayEquals(data, new DecodingInputStream(new ByteArrayInputStream(deflate(data, 6))).readAllBytes());
  }

  @Test
  public void huffmanCodesAreLengthLimitedAndComplete() {
    // Fibonacci frequencies give a 30-deep tree unless limited
    HuffmanTree tree = new HuffmanTree(30, 15);
    int a = 1, b = 1;
    for (int i = 0; i < 30; i++) {
      tree.frequencies[i] = a;
      int t = a + b;
      a = b;
      b = t;
    }
    tree.buildTree();
    double kraft = 0;
    for (int i = 0; i < 30; i++) {
      assertTrue(tree.codeLengths[i] >= 1 && tree.codeLengths[i] <= 15);
      kraft += Math.pow(2, -tree.codeLengths[i]);
    }
    assertEquals(1.0, kraft, 1e-12);
    // a single symbol still gets a decodable code
    HuffmanTree one = new HuffmanTree(30, 15);
    one.frequencies[5] = 3;
    one.buildTree();
    assertEquals(1, one.codeLengths[5]);
    assertEquals(6, one.getCodeCount());
  }

  @Test
  public void deflateCoderTaskRoundTrips() throws Exception {
    byte[] data = sample();
    ByteArrayOutputStream packed = new ByteArrayOutputStream();
    DeflateCoderTask enc = new DeflateCoderTask(true);
    enc.setInputPort(0, new TaskInput(new ByteArrayInputStream(data)));
    enc.setOutputPort(0, new TaskOutput(packed));
    enc.execute();
    assertArrayEquals(data, inflate(packed.toByteArray(), data.length));

    File target = new File(dir, "unpacked.bin");
    DeflateCoderTask dec = new DeflateCoderTask(false);
    dec.setInputPort(0, new TaskInput(new ByteArrayInputStream(packed.toByteArray())));
    dec.setOutputPort(0, new TaskOutput(target.getPath()));
    dec.execute();
    assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    assertThrows(CompressionException.class, () -> new DeflateCoderTask(true).execute());
  }

  @Test
  public void corruptOrTruncatedDeflateDataAndBadCrcsGiveTheCodesErrors() throws Exception {
    byte[] data = sample();
    byte[] z = deflate(data, 6);
    CompressionException e = assertThrows(CompressionException.class,
        () -> new DecodingInputStream(new ByteArrayInputStream(Arrays.copyOf(z, z.length / 2))).readAllBytes());
    assertEquals(104, e.getCode());
    // block type 3 does not exist
    e = assertThrows(CompressionException.class, () -> new DecodingInputStream(new ByteArrayInputStream(new byte[] { 7, 0, 0 })).read());
    assertEquals(104, e.getCode());

    CRC32 crc = new CRC32();
    crc.update(data);
    CrcCheckingInputStream good = new CrcCheckingInputStream(new ByteArrayInputStream(z), new StreamDecoder(), 4096, (int) crc.getValue(), true);
    assertArrayEquals(data, good.readAllBytes());
    good.close();
    CrcCheckingInputStream bad = new CrcCheckingInputStream(new ByteArrayInputStream(z), new StreamDecoder(), 4096, (int) crc.getValue() + 1, true);
    bad.readAllBytes();
    assertEquals(127, assertThrows(CompressionException.class, bad::close).getCode());
  }

  // CMS compressed data

  @Test
  public void cmsCompressedDataHoldsTheZlibStreamOfTheInput() throws Exception {
    byte[] data = sample();
    byte[] cms = new CompressedDataInputStream(new ByteArrayInputStream(data), "Subject: x\r\n\r\n", null).readAllBytes();
    // ContentInfo { id-ct-compressedData, [0] CompressedData { 0, zlib, { id-data, [0] OCTET STRING segments } } }
    byte[] head = { 0x30, (byte) 0x80, 6, 11, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 9, 16, 1, 9, (byte) 0xa0, (byte) 0x80 };
    assertArrayEquals(head, Arrays.copyOf(cms, head.length));
    int pos = 52;
    assertEquals(0x24, cms[pos] & 0xff);
    pos += 2;
    ByteArrayOutputStream zlib = new ByteArrayOutputStream();
    while (cms[pos] == 4) {
      int len = cms[pos + 1] & 0xff;
      pos += 2;
      if (len > 0x80) {
        int n = len & 0x7f;
        len = 0;
        for (int i = 0; i < n; i++)
          len = len << 8 | (cms[pos++] & 0xff);
      }
      zlib.write(cms, pos, len);
      pos += len;
    }
    assertArrayEquals(new byte[12], Arrays.copyOfRange(cms, pos, cms.length));
    Inflater inf = new Inflater();
    inf.setInput(zlib.toByteArray());
    byte[] out = new byte[data.length + 100];
    int n = 0;
    while (!inf.finished())
      n += inf.inflate(out, n, out.length - n);
    assertEquals("Subject: x\r\n\r\n", new String(out, 0, 14));
    assertArrayEquals(data, Arrays.copyOfRange(out, 14, n));
  }

  // extraction component

  @Test
  public void extractingWriterSettingsAndDataEvents() throws Exception {
    Vector<String> events = new Vector<String>();
    CompressionListener provider = new CompressionListener() {
      public void onError(int code, String description) {
        events.add("error " + code);
      }

      public void onProgressData(String entry, byte[] data, int offset, int length) {
        events.add(entry + ":" + new String(data, offset, length));
      }
    };
    ExtractingStreamWriter writer = new ExtractingStreamWriter(provider, null);
    assertEquals("false", writer.config("MergeExtractedData"));
    writer.config("MergeExtractedData=true");
    assertEquals("true", writer.config("MergeExtractedData"));
    writer.config("writetoprogressevent=true");
    ByteArrayOutputStream target = new ByteArrayOutputStream();
    writer.setCurrentEntry("a.txt", target);
    writer.onData("abc".getBytes(), 0, 3);
    assertEquals("abc", target.toString());
    assertEquals("a.txt:abc", events.get(0));
    assertEquals(202, assertThrows(CompressionException.class, () -> writer.config("NoSuchSetting=1")).getCode());
  }

  // ZIP

  File makeZip(String name, String[] names, byte[][] contents) throws IOException {
    File f = new File(dir, name);
    try (ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(f))) {
      for (int i = 0; i < names.length; i++) {
        zo.putNextEntry(new ZipEntry(names[i]));
        zo.write(contents[i]);
        zo.closeEntry();
      }
    }
    return f;
  }

  @Test
  public void zipEntriesAreExtractedToFilesAndStreams() throws Exception {
    byte[] a = sample();
    byte[] b = "second entry".getBytes();
    File zip = makeZip("t.zip", new String[] { "a.bin", "sub/b.txt" }, new byte[][] { a, b });
    ZipArchive archive = new ZipArchive();
    archive.open(zip.getPath());
    assertEquals(2, archive.getEntries().size());
    File out = new File(dir, "out");
    archive.setExtractDirectory(out.getPath());
    archive.extractAll();
    assertArrayEquals(a, Files.readAllBytes(new File(out, "a.bin").toPath()));
    assertArrayEquals(b, Files.readAllBytes(new File(out, "sub/b.txt").toPath()));
    assertEquals(a.length + b.length, archive.getProcessedBytes());

    // streaming: the data comes in the data events, nothing is written
    ByteArrayOutputStream streamed = new ByteArrayOutputStream();
    Vector<Integer> ended = new Vector<Integer>();
    archive.setListener(new ZipArchive.Listener() {
      public void onBeforeExtract(int index, boolean[] skip) {
      }

      public void onData(int index, byte[] data, int offset, int length) {
        streamed.write(data, offset, length);
      }

      public void onEndFile(int index) {
        ended.add(index);
      }

      public void onWarning(String message, int code, int index, String path) {
      }

      public void onProgress(int percent) {
      }
    });
    archive.setStreaming(true);
    assertTrue(archive.extract("SUB/B.TXT"));
    assertArrayEquals(b, streamed.toByteArray());
    assertEquals(1, ended.size());
    assertFalse(archive.extract("missing.txt"));
    archive.close();

    // the xlsx package reader of the workbook code extracts entries the same
    ZipInput input = new ZipInput();
    input.open(zip.getPath());
    StreamEntryExtractor extractor = new StreamEntryExtractor(input);
    extractor.open("a.bin");
    ByteArrayOutputStream read = new ByteArrayOutputStream();
    byte[] buf = new byte[1000];
    int n;
    while ((n = extractor.readInto(buf, 0, buf.length)) > 0)
      read.write(buf, 0, n);
    assertArrayEquals(a, read.toByteArray());
    extractor.close();
    // a piece after the last '>' of the entry reaches the handler too
    StreamEntryExtractor pieces = new StreamEntryExtractor(input);
    Vector<String> got = new Vector<String>();
    pieces.setConsumer(got::add);
    pieces.open("sub/b.txt");
    while (pieces.hasNextChunk()) {
    }
    assertEquals("[second entry]", got.toString());
    // a renamed entry is saved with its content under the new name
    input.setEntryName(1, "sub/c.txt");
    input.save();
    assertArrayEquals(b, input.getInputStream("sub/c.txt").readAllBytes());
    input.close();
  }

  @Test
  public void extractionStaysInsideItsDirectoryAndKeepsExistingFiles() throws Exception {
    File zip = makeZip("evil.zip", new String[] { "../escaped.txt" }, new byte[][] { "x".getBytes() });
    ZipArchive archive = new ZipArchive();
    archive.open(zip.getPath());
    archive.setExtractDirectory(new File(dir, "out").getPath());
    CompressionException e = assertThrows(CompressionException.class, archive::extractAll);
    assertTrue(e.getMessage().contains("outside the extract directory"));
    assertFalse(new File(dir, "escaped.txt").exists());
    archive.close();
    // without an extract directory the entries stay inside the current directory
    File outside = new File(dir, "absolute.txt");
    archive.open(makeZip("abs.zip", new String[] { outside.getAbsolutePath() }, new byte[][] { "x".getBytes() }).getPath());
    archive.setExtractDirectory("");
    assertThrows(CompressionException.class, archive::extractAll);
    assertFalse(outside.exists());
    archive.close();

    File ok = makeZip("ok.zip", new String[] { "keep.txt" }, new byte[][] { "new".getBytes() });
    File out = new File(dir, "out2");
    out.mkdirs();
    Files.write(new File(out, "keep.txt").toPath(), "old".getBytes());
    archive.open(ok.getPath());
    archive.setExtractDirectory(out.getPath());
    archive.setOverwrite(false);
    archive.extractAll();
    assertEquals("old", new String(Files.readAllBytes(new File(out, "keep.txt").toPath())));
    archive.setOverwrite(true);
    archive.extractAll();
    assertEquals("new", new String(Files.readAllBytes(new File(out, "keep.txt").toPath())));
  }

  // WinZip AES

  /** An archive output collecting the bytes of one entry. */
  static class EntryBytes implements ArchiveOutput {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    boolean closed;

    public void write(byte[] buffer, int offset, int length) {
      bytes.write(buffer, offset, length);
    }

    public void write(int value) {
      bytes.write(value);
    }

    public void finish() {
    }

    public void closeEntry() {
      closed = true;
    }

    public void putEntry(String path) {
    }

    public boolean hasEntry(String path) {
      return false;
    }

    public void finishArchive() {
    }

    public boolean isRandomAccess() {
      return false;
    }

    public void setOption(boolean value) {
    }
  }

  /** A zip file of one WinZip AES (AE-2, AES-256) entry whose data is deflated. */
  static byte[] aesZip(String name, byte[] encrypted, int size) {
    byte[] n = name.getBytes();
    byte[] extra = { 0x01, (byte) 0x99, 7, 0, 2, 0, 'A', 'E', 3, 8, 0 };
    ByteArrayOutputStream z = new ByteArrayOutputStream();
    le(z, 0x04034b50, 4); le(z, 51, 2); le(z, 1, 2); le(z, 99, 2); le(z, 0, 2); le(z, 0x21, 2);
    le(z, 0, 4); le(z, encrypted.length, 4); le(z, size, 4); le(z, n.length, 2); le(z, extra.length, 2);
    z.write(n, 0, n.length);
    z.write(extra, 0, extra.length);
    z.write(encrypted, 0, encrypted.length);
    int cd = z.size();
    le(z, 0x02014b50, 4); le(z, 51, 2); le(z, 51, 2); le(z, 1, 2); le(z, 99, 2); le(z, 0, 2); le(z, 0x21, 2);
    le(z, 0, 4); le(z, encrypted.length, 4); le(z, size, 4); le(z, n.length, 2); le(z, extra.length, 2);
    le(z, 0, 2); le(z, 0, 2); le(z, 0, 2); le(z, 0, 4); le(z, 0, 4);
    z.write(n, 0, n.length);
    z.write(extra, 0, extra.length);
    int cdSize = z.size() - cd;
    le(z, 0x06054b50, 4); le(z, 0, 2); le(z, 0, 2); le(z, 1, 2); le(z, 1, 2); le(z, cdSize, 4); le(z, cd, 4); le(z, 0, 2);
    return z.toByteArray();
  }

  static void le(ByteArrayOutputStream out, long v, int n) {
    for (int i = 0; i < n; i++)
      out.write((int) (v >>> (8 * i)) & 0xff);
  }

  @Test
  public void winZipAesEntriesDecryptAndAuthenticate() throws Exception {
    byte[] data = sample();
    byte[] packed = deflate(data, 6);
    byte[] password = "Secret-1".getBytes();
    EntryBytes target = new EntryBytes();
    ZipAesOutputStream aes = new ZipAesOutputStream(target, 256, password, new KeyMaterial());
    // uneven pieces go through the 16-byte block buffer
    for (int off = 0; off < packed.length; off += 1000)
      aes.write(packed, off, Math.min(1000, packed.length - off));
    aes.finish();
    aes.closeEntry();
    assertTrue(target.closed);
    assertEquals(16 + 2 + 10, aes.getBytesWritten());
    assertThrows(IOException.class, () -> aes.write(1));
    assertThrows(IOException.class, aes::finish);

    // salt, password verifier, AES-CTR data, first 10 bytes of HMAC-SHA1 over the encrypted data
    byte[] entry = target.bytes.toByteArray();
    assertEquals(16 + 2 + packed.length + 10, entry.length);
    byte[] salt = Arrays.copyOf(entry, 16);
    byte[] keys = new PasswordKeyDeriver(password, salt, 1000).deriveBytes(66);
    assertArrayEquals(Arrays.copyOfRange(keys, 64, 66), Arrays.copyOfRange(entry, 16, 18));
    byte[] cipher = Arrays.copyOfRange(entry, 18, 18 + packed.length);
    javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
    mac.init(new javax.crypto.spec.SecretKeySpec(Arrays.copyOfRange(keys, 32, 64), "HmacSHA1"));
    assertArrayEquals(Arrays.copyOf(mac.doFinal(cipher), 10), Arrays.copyOfRange(entry, entry.length - 10, entry.length));
    new AesEncryptor(Arrays.copyOf(keys, 32)).process(cipher);
    assertArrayEquals(data, inflate(cipher, data.length));

    // a standard unzip with AES support (7z) reads it, where one is installed
    File zip = new File(dir, "aes.zip");
    Files.write(zip.toPath(), aesZip("sample.txt", entry, data.length));
    byte[] seven = sevenZipExtract(zip, "Secret-1");
    if (seven != null)
      assertArrayEquals(data, seven);
    assertThrows(IOException.class, () -> new ZipAesOutputStream(target, 100, password, new KeyMaterial()));
  }

  // PPMd

  static byte[] ppmd(byte[] data, int order, int memory, int piece, int outSize) {
    PpmdEncoder enc = new PpmdEncoder(order, memory);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[outSize];
    for (int off = 0; off < data.length; off += piece) {
      enc.setInput(data, off, Math.min(piece, data.length - off));
      int k;
      while ((k = enc.read(buf, 0, buf.length)) > 0)
        out.write(buf, 0, k);
    }
    enc.finish();
    while (!enc.isFinished())
      out.write(buf, 0, enc.read(buf, 0, buf.length));
    return out.toByteArray();
  }

  static byte[] unppmd(byte[] packed) throws IOException {
    int header = (packed[0] & 0xff) | (packed[1] & 0xff) << 8;
    PpmdModel model = new PpmdModel((header & 15) + 1, ((header >> 4) & 0xff) + 1);
    assertTrue(model.allocate(header >> 12));
    model.startDecoding(new ByteArrayInputStream(packed, 2, packed.length - 2));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int c;
    while ((c = model.decodeSymbol()) >= 0)
      out.write(c);
    assertEquals(-1, c);
    assertTrue(model.isFinishedOK());
    return out.toByteArray();
  }

  /** A zip file of one entry whose data was packed with the zip method. */
  static byte[] zipOf(String name, byte[] packed, byte[] data, int method, int version) {
    byte[] n = name.getBytes();
    CRC32 crc = new CRC32();
    crc.update(data);
    ByteArrayOutputStream z = new ByteArrayOutputStream();
    le(z, 0x04034b50, 4); le(z, version, 2); le(z, 0, 2); le(z, method, 2); le(z, 0, 2); le(z, 0x21, 2);
    le(z, crc.getValue(), 4); le(z, packed.length, 4); le(z, data.length, 4); le(z, n.length, 2); le(z, 0, 2);
    z.write(n, 0, n.length);
    z.write(packed, 0, packed.length);
    int cd = z.size();
    le(z, 0x02014b50, 4); le(z, version, 2); le(z, version, 2); le(z, 0, 2); le(z, method, 2); le(z, 0, 2); le(z, 0x21, 2);
    le(z, crc.getValue(), 4); le(z, packed.length, 4); le(z, data.length, 4); le(z, n.length, 2); le(z, 0, 2);
    le(z, 0, 2); le(z, 0, 2); le(z, 0, 2); le(z, 0, 4); le(z, 0, 4);
    z.write(n, 0, n.length);
    int cdSize = z.size() - cd;
    le(z, 0x06054b50, 4); le(z, 0, 2); le(z, 0, 2); le(z, 1, 2); le(z, 1, 2); le(z, cdSize, 4); le(z, cd, 4); le(z, 0, 2);
    return z.toByteArray();
  }

  /** What 7-Zip (7zz or 7z, where installed) extracts from a zip file, or null without 7-Zip. */
  static byte[] sevenZipExtract(File zip, String password) throws Exception {
    File sevenZip = new File("/usr/bin/7zz").canExecute() ? new File("/usr/bin/7zz") : new File("/usr/bin/7z");
    if (!sevenZip.canExecute())
      return null;
    Process p = new ProcessBuilder(sevenZip.getPath(), "x", "-so", "-p" + password, zip.getPath())
        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    byte[] out = p.getInputStream().readAllBytes();
    assertEquals(0, p.waitFor());
    return out;
  }

  @Test
  public void ppmdOutputDecodesBackAndWithSevenZip() throws Exception {
    byte[] data = sample();
    byte[] packed = ppmd(data, 6, 16, 5000, 100);
    assertEquals(5 | 15 << 4, (packed[0] & 0xff) | (packed[1] & 0xff) << 8);
    assertTrue(packed.length < data.length / 2);
    assertArrayEquals(data, unppmd(packed));
    assertArrayEquals(new byte[0], unppmd(ppmd(new byte[0], 4, 1, 1, 10)));

    // more text than the 1 MB of model memory: the model restarts when the memory is full
    ByteArrayOutputStream big = new ByteArrayOutputStream();
    for (int i = 0; i < 40000; i++) {
      byte[] line = ("entry " + i + " " + Long.toString(i * 2654435761L % 1000003, 36) + "\n").getBytes();
      big.write(line, 0, line.length);
    }
    byte[] text = big.toByteArray();
    byte[] packedBig = ppmd(text, 16, 1, 65536, 65536);
    assertArrayEquals(text, unppmd(packedBig));

    File zip = new File(dir, "ppmd.zip");
    Files.write(zip.toPath(), zipOf("text.txt", packedBig, text, 98, 63));
    byte[] seven = sevenZipExtract(zip, "none");
    if (seven != null)
      assertArrayEquals(text, seven);
  }

  @Test
  public void ppmdRejectsBadSettingsAndCorruptData() throws Exception {
    PpmdEncoder bad = new PpmdEncoder(1, 16);
    bad.setInput(new byte[] { 1, 2, 3 }, 0, 3);
    assertEquals(101, assertThrows(CompressionException.class, () -> bad.read(new byte[100], 0, 100)).getCode());
    byte[] data = sample();
    byte[] packed = ppmd(data, 6, 16, data.length, 65536);
    packed[packed.length / 2] ^= 0x10;
    byte[] back;
    try {
      back = unppmd(packed);
    } catch (AssertionError e) {
      back = null; // an error or an early end marker
    }
    assertFalse(Arrays.equals(data, back));
  }

  // volumes and tar entries

  @Test
  public void splitVolumesReadBackAsOneStream() throws Exception {
    byte[] data = sample();
    String mask = new File(dir, "data.z??").getPath();
    SplitFileOutputStream out = new SplitFileOutputStream(mask, 10000, false);
    out.write(data, 0, 15000);
    for (int i = 15000; i < data.length; i++)
      out.write(data[i]);
    out.close();
    assertEquals(4, out.getFileCount());
    assertEquals(10000, new File(dir, "data.z00").length());
    assertEquals(data.length - 30000, new File(dir, "data.z03").length());
    File whole = new File(dir, "whole.bin");
    SplitFileOutputStream single = new SplitFileOutputStream(whole.getPath(), 10000, false);
    single.write(data, 0, 15000);
    single.close();
    assertEquals(15000, whole.length());

    NumberedFileInputStream in = new NumberedFileInputStream(mask);
    assertArrayEquals(data, in.readAllBytes());
    in.close();

    assertEquals(8, assertThrows(CompressionException.class, () -> new SplitFileOutputStream(mask, 10000, false)).getCode());
    assertEquals(4, assertThrows(CompressionException.class, () -> new NumberedFileInputStream(new File(dir, "none.bin").getPath())).getCode());
  }

  @Test
  public void tarEntryModesAreValidatedAndClonesAreDeep() throws Exception {
    CloneableArchiveEntry entry = new CloneableArchiveEntry();
    entry.setMode("755");
    assertEquals("755", entry.getModeString());
    assertArrayEquals("0100755\0".getBytes(), entry.getModeBytes());
    entry.setFilePath("docs/readme.txt");
    entry.setGid(2);
    assertTrue(entry.isDirectory());
    CloneableArchiveEntry copy = (CloneableArchiveEntry) entry.clone();
    assertEquals("docs/readme.txt", copy.getFilePath());
    assertNotSame(entry.getModeBytes(), copy.getModeBytes());
    assertArrayEquals(entry.getModeBytes(), copy.getModeBytes());
    assertEquals(129, assertThrows(CompressionException.class, () -> entry.setMode("8")).getCode());
    assertEquals(129, assertThrows(CompressionException.class, () -> entry.setMode("789")).getCode());

    IndexedArchiveEntry zipEntry = new IndexedArchiveEntry();
    zipEntry.setIndex(3);
    zipEntry.setCrc(0xCAFEBABEL);
    zipEntry.setWritable(false);
    IndexedArchiveEntry zipCopy = (IndexedArchiveEntry) zipEntry.clone();
    assertEquals(3, zipCopy.getIndex());
    assertEquals(0xCAFEBABEL, zipCopy.getCrc());
    assertEquals(0x01, zipEntry.getAttributes());
  }
}
