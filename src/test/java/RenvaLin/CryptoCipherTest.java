package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The ciphers, digests and keys of the crypto code, checked against published test vectors (FIPS-197,
 * RFC 2144, RFC 2268, RFC 7539/8439, RFC 4231, IEEE 1619 as computed by OpenSSL), the JDK's own
 * providers, and the refusals of the security settings.
 */
public class CryptoCipherTest {
  static byte[] hex(String s) {
    s = s.replace(" ", "");
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  static String hex(byte[] b) {
    return StringUtil2.toHex(b).toLowerCase();
  }

  static byte[] data(int n) {
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++)
      b[i] = (byte) (i * 7 + 3);
    return b;
  }

  static byte[] jce(String transformation, int direction, byte[] key, byte[] iv, byte[] in) throws Exception {
    Cipher c = Cipher.getInstance(transformation);
    SecretKeySpec k = new SecretKeySpec(key, transformation.split("/")[0]);
    if (iv == null)
      c.init(direction, k);
    else
      c.init(direction, k, new IvParameterSpec(iv));
    return c.doFinal(in);
  }

  /** Encrypts in two update calls and a final one, then decrypts the same way. */
  static byte[] run(Cipher2 c, byte[] in) throws Exception {
    byte[] out = new byte[in.length + 64];
    int half = in.length / 2;
    int n = c.update(in, 0, half, out, 0);
    n += c.update(in, half, in.length - half - 1, out, n);
    byte[] last = c.doFinal(in, in.length - 1, 1);
    System.arraycopy(last, 0, out, n, last.length);
    return Arrays.copyOf(out, n + last.length);
  }

  @AfterEach
  void restorePolicy() {
    BaseWriter3.fipsEnabled = false;
    BaseWriter3.allowDeprecatedCiphers = true;
    BaseWriter3.allowSha1 = true;
    BaseWriter3.allowShortKeys = false;
  }

  @Test
  void aesSpecsMatchFips197AndTheJdkInEveryMode() throws Exception {
    byte[] block = new byte[16];
    int[] w = new int[60];
    int rounds = BlockCipherEngine.expandKey(hex("000102030405060708090a0b0c0d0e0f"), 0, 16, w, null);
    System.arraycopy(hex("00112233445566778899aabbccddeeff"), 0, block, 0, 16);
    BlockCipherEngine.encryptBlock(block, w, rounds);
    assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", hex(block));
    int[] d = new int[60];
    rounds = BlockCipherEngine.expandKey(hex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f"), 0, 32, w, d);
    System.arraycopy(hex("00112233445566778899aabbccddeeff"), 0, block, 0, 16);
    BlockCipherEngine.encryptBlock(block, w, rounds);
    assertEquals("8ea2b7ca516745bfeafc49904b496089", hex(block));
    BlockCipherEngine.decryptBlock(block, d, rounds);
    assertEquals("00112233445566778899aabbccddeeff", hex(block));

    byte[] key = data(24), iv = data(16), pt = data(45);
    String[] jdk = { null, "AES/CBC/PKCS5Padding", "AES/ECB/PKCS5Padding", "AES/OFB/NoPadding", "AES/CFB/NoPadding" };
    for (int mode = 1; mode <= 4; mode++) {
      SymmetricCipherSpec spec = KeyUtil.create("AES");
      spec.setMode(mode);
      byte[] ct = run(spec.encryptWith(key, iv), pt);
      assertArrayEquals(jce(jdk[mode], Cipher.ENCRYPT_MODE, key, mode == 2 ? null : iv, pt), ct, jdk[mode]);
      assertArrayEquals(pt, run(spec.decryptWith(key, iv), ct), jdk[mode]);
    }
    SymmetricCipherSpec spec = new BlockCipherSpec256();
    assertArrayEquals(jce("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, data(32), iv, pt), run(spec.encryptWith(data(32), iv), pt));
  }

  @Test
  void aesXtsMatchesIeee1619AsOpenSslComputesIt() throws Exception {
    XtsCipher x = new XtsCipher(hex("1111111111111111111111111111111122222222222222222222222222222222"), true);
    x.setSectorIndex(0x3333333333L);
    assertEquals("c454185e6a16936e39334038acef838bfb186fff7480adc4289382ecd6d394f0", hex(x.doFinal(hex("44".repeat(32)), 0, 32)));
    byte[] key = hex("fffefdfcfbfaf9f8f7f6f5f4f3f2f1f0bfbebdbcbbbab9b8b7b6b5b4b3b2b1b0");
    String[] expected = { "641610679dcbf92e505c41333fb06c2a95",
        "95c871f6522469cc737109594ab0fedaebcba35eba219b2062b5980d56ce5a83383a90c3320b91b5" };
    for (String e : expected) {
      byte[] pt = new byte[e.length() / 2];
      for (int i = 0; i < pt.length; i++)
        pt[i] = (byte) i;
      XtsCipher enc = new XtsCipher(key, true);
      enc.setSectorIndex(0x9a78563412L);
      assertEquals(e, hex(enc.doFinal(pt, 0, pt.length)));
      XtsCipher dec = new XtsCipher(key, false);
      dec.setSectorIndex(0x9a78563412L);
      assertArrayEquals(pt, dec.doFinal(hex(e), 0, pt.length));
    }
    // two 512-byte sectors in one call: the sector number goes up by one
    byte[] pt = new byte[1024];
    for (int i = 0; i < pt.length; i++)
      pt[i] = (byte) (i % 251);
    byte[] key2 = new byte[32];
    for (int i = 0; i < 32; i++)
      key2[i] = (byte) i;
    XtsCipher enc = (XtsCipher) KeyUtil.create("AES-XTS").encryptWith(key2, new byte[16]);
    enc.setSectorIndex(5);
    assertEquals("7276ef3cd9a854be54380ecdb845fece4b2aa47486342ea5d3df67131e9a32e0",
        hex(MessageDigest.getInstance("SHA-256").digest(enc.doFinal(pt, 0, pt.length))));
    // the same data in pieces: the sector number still goes up after 512 bytes
    XtsCipher pieces = (XtsCipher) KeyUtil.create("AES-XTS").encryptWith(key2, new byte[16]);
    pieces.setSectorIndex(5);
    byte[] ct = new byte[1024];
    for (int off = 0; off < 768; off += 256)
      pieces.update(pt, off, 256, ct, off);
    System.arraycopy(pieces.doFinal(pt, 768, 256), 0, ct, 768, 256);
    assertEquals("7276ef3cd9a854be54380ecdb845fece4b2aa47486342ea5d3df67131e9a32e0",
        hex(MessageDigest.getInstance("SHA-256").digest(ct)));
    assertThrows(KeyException.class, () -> new XtsCipher(key, true).doFinal(new byte[15], 0, 15));
  }

  @Test
  void desAndTripleDesMatchTheJdk() throws Exception {
    byte[] key = hex("133457799bbcdff1"), iv = data(8), pt = data(30);
    SymmetricCipherSpec des = KeyUtil.create("DES");
    byte[] ct = run(des.encryptWith(key, iv), pt);
    assertArrayEquals(jce("DES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, key, iv, pt), ct);
    assertArrayEquals(pt, run(des.decryptWith(key, iv), ct));
    byte[] block = hex("0123456789abcdef");
    int[] ks = new int[32];
    DesUtil.expandKey(key, 0, ks);
    DesCore.encryptBlock(block, ks);
    assertEquals("85e813540f0ab405", hex(block));

    for (byte[] k3 : new byte[][] { data(24), data(16) }) {
      TripleDesCipher tdes = new TripleDesCipher(k3, iv, 1, 1, 64);
      byte[] full = k3.length == 24 ? k3 : Arrays.copyOf(k3, 24);
      if (k3.length == 16)
        System.arraycopy(k3, 0, full, 16, 8);
      assertArrayEquals(jce("DESede/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, full, iv, pt), run(tdes, pt));
    }
    // CFB runs the forward function both ways
    byte[] cfb = run(new TripleDesCipher(data(24), iv, 4, 0, 64), pt);
    assertArrayEquals(jce("DESede/CFB/NoPadding", Cipher.ENCRYPT_MODE, data(24), iv, pt), cfb);
  }

  @Test
  void desRefusesWeakKeysAndRefusesAllWhenDeprecatedCiphersAreOff() throws Exception {
    SymmetricCipherSpec des = new DesCipherSpec();
    assertThrows(KeyException.class, () -> des.setKey(hex("0101010101010101")));
    assertThrows(KeyException.class, () -> des.setKey(hex("01fe01fe01fe01fe")));
    assertThrows(KeyException.class, () -> des.setKey(data(16)));
    BaseWriter3.allowDeprecatedCiphers = false;
    KeyException e = assertThrows(KeyException.class, () -> des.encryptWith(data(8), data(8)));
    assertEquals("DES is deprecated.", e.getMessage());
    assertThrows(KeyException.class, () -> new Rc4Cipher().encryptWith(data(16), data(8)));
    // short keys are accepted by specs made while allowShortKeys is on
    BaseWriter3.allowShortKeys = true;
    new Rc4Cipher().setKey(data(1));
    new Cast5Spec().setKey(data(5));
  }

  @Test
  void rc2MatchesRfc2268AndTheJdk() throws Exception {
    int[] k = new int[64];
    byte[] block = new byte[8];
    Rc2Encryptor.expandKey(hex("88bca90e90875a7f0f79c384627bafb2"), 128, k);
    Rc2Encryptor.encryptBlock(block, k);
    assertEquals("2269552ab0f85ca6", hex(block));
    Rc2Encryptor.expandKey(hex("0000000000000000"), 63, k);
    block = new byte[8];
    Rc2Encryptor.encryptBlock(block, k);
    assertEquals("ebb773f993278eff", hex(block));
    Rc2Encryptor.decryptBlock(block, k);
    assertEquals("0000000000000000", hex(block));

    byte[] key = data(14), iv = data(8), pt = data(50);
    SymmetricCipherSpec rc2 = KeyUtil.create("RC2");
    byte[] ct = run(rc2.encryptWith(key, iv), pt);
    Cipher c = Cipher.getInstance("RC2/CBC/PKCS5Padding");
    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(key.length * 8, iv));
    assertArrayEquals(c.doFinal(pt), ct);
    assertArrayEquals(pt, run(rc2.decryptWith(key, iv), ct));
  }

  @Test
  void rc4MatchesTheJdk() throws Exception {
    byte[] key = data(16), pt = data(150);
    SymmetricCipherSpec rc4 = KeyUtil.create("RC4");
    byte[] ct = run(rc4.encryptWith(key, data(8)), pt);
    assertArrayEquals(jce("ARCFOUR", Cipher.ENCRYPT_MODE, key, null, pt), ct);
    assertArrayEquals(pt, run(rc4.decryptWith(key, data(8)), ct));
    assertThrows(KeyException.class, () -> rc4.setKey(data(8)), "keys under 112 bits need allowShortKeys");
  }

  @Test
  void blowfishAndCast5SpecsMatchTheJdkAndRfc2144() throws Exception {
    byte[] key = data(16), iv = data(8), pt = data(20);
    SymmetricCipherSpec bf = KeyUtil.create("Blowfish");
    byte[] ct = run(bf.encryptWith(key, iv), pt);
    assertArrayEquals(jce("Blowfish/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, key, iv, pt), ct);
    assertArrayEquals(pt, run(bf.decryptWith(key, iv), ct));

    String[][] rfc2144 = { { "0123456712345678234567893456789a", "238b4fe5847e44b2" },
        { "01234567123456782345", "eb6a711a2c02271b" }, { "0123456712", "7ac816d16e9b302e" } };
    for (String[] v : rfc2144) {
      int[] km = new int[16];
      byte[] kr = new byte[16];
      byte[] block = hex("0123456789abcdef");
      int rounds = Cast5Engine.expandKey(hex(v[0]), km, kr);
      Cast5Engine.encryptBlock(block, km, kr, rounds);
      assertEquals(v[1], hex(block), v[0]);
      Cast5Engine.decryptBlock(block, km, kr, rounds);
      assertEquals("0123456789abcdef", hex(block));
    }
    // CAST5-CBC as OpenSSL computes it
    SymmetricCipherSpec cast = KeyUtil.create("CAST5");
    byte[] castKey = hex("0123456712345678234567893456789a"), text = "The quick brown fox!".getBytes("US-ASCII");
    ct = run(cast.encryptWith(castKey, hex("0001020304050607")), text);
    assertEquals("ade2328fd15608ac5f50d464a4ff09f6538d288595a288c6", hex(ct));
    assertArrayEquals(text, run(cast.decryptWith(castKey, hex("0001020304050607")), ct));
    assertThrows(KeyException.class, () -> cast.setKey(hex("0123456712")), "40-bit keys need allowShortKeys");
  }

  @Test
  void teaXteaXxteaAndTwofishMatchTheirPublishedVectors() throws Exception {
    // TEA and XTEA, all-zero key and block; CipherBlockEngine decrypts them back
    String[] expected = { "41ea3a0a94baa940", "dee9d4d8f7131ed9" };
    for (int variant = 0; variant < 2; variant++) {
      int[] k = new int[4];
      byte[] block = new byte[8];
      BlockCipherCore.loadKey(new byte[16], k);
      BlockCipherCore.processForward(block, k, 32, variant);
      assertEquals(expected[variant], hex(block));
      CipherBlockEngine dec = new CipherBlockEngine(new byte[16], new byte[8], 2, 0, 32, variant, 0);
      assertEquals("0000000000000000", hex(dec.doFinal(block, 0, 8)));
    }
    // XXTEA, all-zero key and two zero words: 0x053704ab 0x575d8c80
    int[] k = new int[4];
    byte[] block = new byte[8];
    XxteaCipher.encrypt(block, k);
    assertEquals("ab043705808c5d57", hex(block));
    SymmetricCipherSpec xxtea = KeyUtil.create("XXTEA");
    byte[] iv = data(12), pt = data(40);
    byte[] ct = run(xxtea.encryptWith(data(16), iv), pt);
    assertEquals(48, ct.length);
    assertArrayEquals(pt, run(xxtea.decryptWith(data(16), iv), ct));
    // Twofish, from the Twofish paper
    String[][] twofish = { { "00000000000000000000000000000000", "9f589f5cf6122c32b6bfec2f2ae8c35a" },
        { "0123456789abcdeffedcba98765432100011223344556677", "cfd1d2e5a9be9cdf501f13b892bd2248" },
        { "0123456789abcdeffedcba987654321000112233445566778899aabbccddeeff", "37527be0052334b89f0cfccae87cfa20" } };
    for (String[] v : twofish) {
      KeyedBlockMode tf = new KeyedBlockMode(hex(v[0]), null, 2, 0, 128);
      assertEquals(v[1], hex(tf.doFinal(new byte[16], 0, 16)), v[0]);
    }
  }

  @Test
  void salsa20AndXsalsa20StreamsMatchTheirVectors() throws Exception {
    // eSTREAM Salsa20/20 set 1 vector 0, 128 and 256-bit keys
    byte[] key16 = new byte[16], key32 = new byte[32];
    key16[0] = (byte) 0x80;
    key32[0] = (byte) 0x80;
    CryptoBlockStream s = new CryptoBlockStream(key16, new byte[8], 0, 0, 0);
    assertEquals("4dfa5e481da23ea09a31022050859936da52fcee218005164f267cb65f5cfd7f", hex(s.doFinal(new byte[32], 0, 32)));
    s = new CryptoBlockStream(key32, new byte[8], 0, 0, 0);
    assertEquals("e3be8fdd8beca2e3ea8ef9475b29a6e7003951e1097a5c38d23b7a5fad9f6844",
        hex(run(s, new byte[32])));
    // NaCl's XSalsa20 test (stream3)
    s = new CryptoBlockStream(hex("1b27556473e985d462cd51197a9a46c76009549eac6474f206c4ee0844f68389"),
        hex("69696ee955b62b73cd62bda875fc73d68219e0036b7a0b37"), 0, 0, 0);
    assertEquals("eea6a7251c1e72916d11c2cb214d3c252539121d8e234e652d651fa4c8cff880", hex(s.doFinal(new byte[32], 0, 32)));
    assertThrows(KeyException.class, () -> new CryptoBlockStream(new byte[32], new byte[12], 0, 0, 0));
  }

  @Test
  void chacha20AndChacha20Poly1305MatchTheJdk() throws Exception {
    byte[] key = data(32), nonce = data(12), pt = data(200), aad = data(13);
    ChachaBlockCipher c = new ChachaBlockCipher(key, nonce, 0, 0, 1);
    Cipher j = Cipher.getInstance("ChaCha20");
    j.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(nonce, 1));
    assertArrayEquals(j.doFinal(pt), run(c, pt));

    SymmetricCipherSpec aead = KeyUtil.create("CHACHA20-POLY1305");
    ((AeadCipher) aead).setNonce(aad);
    AuthenticatedCipher enc = (AuthenticatedCipher) aead.encryptWith(key, nonce);
    byte[] ct = run(enc, pt);
    j = Cipher.getInstance("ChaCha20-Poly1305");
    j.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new IvParameterSpec(nonce));
    j.updateAAD(aad);
    byte[] expected = j.doFinal(pt);
    assertArrayEquals(Arrays.copyOf(expected, pt.length), ct);
    assertArrayEquals(Arrays.copyOfRange(expected, pt.length, expected.length), enc.getTag());
    // decryption checks the tag
    AuthenticatedCipher dec = (AuthenticatedCipher) aead.decryptWith(key, nonce);
    dec.setTag(enc.getTag());
    assertArrayEquals(pt, run(dec, ct));
    ct[5] ^= 1;
    dec.setTag(enc.getTag());
    assertThrows(KeyException.class, () -> run(dec, ct));
  }

  @Test
  void chachaPacketCipherMatchesOpenSshAndRefusesFipsMode() throws Exception {
    byte[] key = new byte[64];
    for (int i = 0; i < 64; i++)
      key[i] = (byte) i;
    byte[] packet = new byte[32];
    packet[3] = 12;
    for (int i = 0; i < 12; i++)
      packet[4 + i] = (byte) (100 + i);
    PacketCipher enc = new PacketCipher(key, hex("0000000000000007"), 128, true, true);
    byte[] out = new byte[32];
    assertEquals(32, enc.processPacket(hex("0000000000000007"), packet.clone(), 0, 32, out, 0));
    assertEquals("a39afca64c23732426ea40350000d59fdaf3f91ed827387c092e173fb81bdae5", hex(out));
    PacketCipher dec = new PacketCipher(key, hex("0000000000000007"), 128, false, true);
    byte[] back = new byte[32];
    assertEquals(32, dec.processPacket(hex("0000000000000007"), out, 0, 32, back, 0));
    assertArrayEquals(Arrays.copyOfRange(packet, 4, 16), Arrays.copyOfRange(back, 4, 16));
    out[10] ^= 1;
    PacketCipher dec2 = new PacketCipher(key, hex("0000000000000007"), 128, false, true);
    CompressionException e = assertThrows(CompressionException.class,
        () -> dec2.processPacket(hex("0000000000000007"), out, 0, 32, new byte[32], 0));
    assertEquals(1015, e.getCode());
    BaseWriter3.fipsEnabled = true;
    assertThrows(CompressionException.class, () -> new PacketCipher(key, new byte[8], 128, true, true));
  }

  @Test
  void sha1Sha224Sha3AndHmacMatchTheJdkAndRfc4231() throws Exception {
    byte[] msg = data(1000);
    for (int n : new int[] { 0, 3, 55, 56, 64, 1000 }) {
      byte[] m = Arrays.copyOf(msg, n);
      assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(m), new Sha1Digest().computeHash(m), "SHA-1 " + n);
      assertArrayEquals(MessageDigest.getInstance("SHA-224").digest(m), new Sha224Digest().computeHash(m));
      assertArrayEquals(MessageDigest.getInstance("SHA3-256").digest(m), new Sha3_256Digest().computeHash(m), "SHA3-256 " + n);
      assertArrayEquals(MessageDigest.getInstance("SHA3-384").digest(m), new Sha3_384Digest().computeHash(m), "SHA3-384 " + n);
    }
    // in parts, and a clone carries the state on
    DigestEngine d = KeyUtil.createDigest("SHA3-256");
    d.updateBlock(msg, 0, 300, null, 0);
    DigestEngine copy = (DigestEngine) d.clone();
    d.updateFinal(msg, 300, 700);
    copy.updateFinal(msg, 300, 700);
    assertArrayEquals(MessageDigest.getInstance("SHA3-256").digest(msg), KeyUtil.digestResult(d));
    assertArrayEquals(d.getHash(), copy.getHash());
    // RFC 4231 test case 2 (HMAC-SHA-224)
    assertEquals("a30e01098bc6dbbf45690f3a7e9e6d0f8bbea2a39e6148008fd05e44",
        hex(new Sha224Digest("Jefe".getBytes("US-ASCII")).computeHash("what do ya want for nothing?".getBytes("US-ASCII"))));
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(data(20), "HmacSHA256"));
    assertArrayEquals(mac.doFinal(msg), new KeyedDigest("SHA256", data(20)).computeHash(msg));
    // text digests, off when the digest feature is switched off
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtil.digest("abc", "SHA-1").toLowerCase());
    System.setProperty("RenvaLin.disable." + FeatureKeys.DIGEST, "true");
    try {
      assertEquals("", DigestUtil.digest("abc", "SHA-1"));
    } finally {
      System.clearProperty("RenvaLin.disable." + FeatureKeys.DIGEST);
    }
    // SHA-1 is refused once it is switched off
    BaseWriter3.allowSha1 = false;
    CompressionException e = assertThrows(CompressionException.class, () -> new Sha1Digest().computeHash(msg));
    assertEquals(702, e.getCode());
  }

  @Test
  void rsaCipherInteroperatesWithTheJdk() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    KeyPair kp = g.generateKeyPair();
    RsaCipher rsa = new RsaCipher();
    rsa.init(new CipherConfig(kp.getPublic(), kp.getPrivate()));
    byte[] msg = "attack at dawn".getBytes("US-ASCII");
    // OAEP with SHA-256 and PKCS #1 v1.5 encryption, decrypted by the JDK
    Cipher j = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
    j.init(Cipher.DECRYPT_MODE, kp.getPrivate(), new javax.crypto.spec.OAEPParameterSpec("SHA-256", "MGF1",
        MGF1ParameterSpec.SHA256, javax.crypto.spec.PSource.PSpecified.DEFAULT));
    assertArrayEquals(msg, j.doFinal(rsa.encryptBytes(msg, true, null, "SHA256", "SHA256")));
    j = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    j.init(Cipher.ENCRYPT_MODE, kp.getPublic());
    assertArrayEquals(msg, rsa.decryptBytes(j.doFinal(msg), false, null, null, null));
    // signatures of a hash: PKCS #1 v1.5 and PSS, checked by the JDK and the other way round
    byte[] hash = MessageDigest.getInstance("SHA-256").digest(msg);
    Signature s = Signature.getInstance("SHA256withRSA");
    s.initVerify(kp.getPublic());
    s.update(msg);
    assertTrue(s.verify(rsa.encryptBytesWithKey(hash, "SHA256", false, null, 0)));
    Signature pss = Signature.getInstance("RSASSA-PSS");
    pss.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
    pss.initVerify(kp.getPublic());
    pss.update(msg);
    assertTrue(pss.verify(rsa.encryptBytesWithKey(hash, "SHA256", true, "SHA256", 32)));
    pss.initSign(kp.getPrivate());
    pss.update(msg);
    byte[] jdkSig = pss.sign();
    assertTrue(rsa.verifyBytes(jdkSig, hash, "SHA256", true, "SHA256", 32, false));
    assertTrue(rsa.verifyBytes(jdkSig, msg, "SHA256", true, "SHA256", 32, true));
    assertFalse(rsa.verifyBytes(jdkSig, hash, "SHA256", false, null, 0, false));
    byte[] streamSig = rsa.encryptStream(new ByteArrayInputStream(msg), "SHA256", false, 0);
    assertTrue(rsa.verifyStream(streamSig, new ByteArrayInputStream(msg), "SHA256", false, 0));
    assertFalse(rsa.verifyStream(streamSig, new ByteArrayInputStream(data(3)), "SHA256", false, 0));
    RsaCipher publicOnly = new RsaCipher();
    publicOnly.init(new CipherConfig(kp.getPublic(), null));
    assertThrows(KeyException.class, () -> publicOnly.encryptBytesWithKey(hash, "SHA256", false, null, 0));
  }

  @Test
  void keyMaterialDerivesWinZipAesKeysWithPbkdf2() throws Exception {
    CipherSpec spec = new CipherSpec();
    spec.setKey(data(32));
    KeyMaterial km = new KeyMaterial();
    byte[] password = "secret".getBytes("US-ASCII"), salt = data(16);
    km.deriveKeys(password, salt, spec);
    PBEKeySpec pbe = new PBEKeySpec("secret".toCharArray(), salt, 1000, 66 * 8);
    byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(pbe).getEncoded();
    assertArrayEquals(Arrays.copyOfRange(expected, 0, 32), km.getKey());
    assertArrayEquals(Arrays.copyOfRange(expected, 32, 64), km.getIv());
    assertArrayEquals(Arrays.copyOfRange(expected, 64, 66), km.getMac());
    // a new salt of half the key size unless keys are reused
    km.deriveKeysWithSalt(password, spec);
    assertEquals(16, km.getSalt().length);
    assertFalse(Arrays.equals(salt, km.getSalt()));
    km.setKeyReuse(true);
    byte[] reused = km.getSalt();
    km.deriveKeysWithSalt(password, spec);
    assertArrayEquals(reused, km.getSalt());
  }

  @Test
  void streamCodecAndBaseCipherEncryptThroughTheSpecs() throws Exception {
    StreamCodec codec = new StreamCodec();
    codec.init("AES", data(16));
    byte[] pt = data(100);
    codec.update(Arrays.copyOf(pt, 40), false);
    codec.update(Arrays.copyOfRange(pt, 40, 100), true);
    byte[] ct = codec.getOutput();
    assertEquals(112, ct.length);
    // BaseCipher over the ChaCha20-Poly1305 spec: the tag follows the last part and is checked
    BaseCipher bc = new BaseCipher() { };
    bc.engine = KeyUtil.create("CHACHA20-POLY1305");
    bc.engine.setIv(data(12));
    bc.initAead(data(32), 16, data(5));
    byte[] first = bc.encryptAead(pt, 0, 50, false);
    byte[] rest = bc.encryptAead(pt, 50, 50, true);
    assertEquals(116, first.length + rest.length);
    byte[] sealed = new byte[116];
    System.arraycopy(first, 0, sealed, 0, first.length);
    System.arraycopy(rest, 0, sealed, first.length, rest.length);
    bc.initAead(data(32), 16, data(5));
    assertArrayEquals(pt, bc.decryptAead(sealed, 0, 116, true));
    sealed[0] ^= 1;
    bc.initAead(data(32), 16, data(5));
    assertThrows(KeyException.class, () -> bc.decryptAead(sealed, 0, 116, true));
  }

  @Test
  void cipherRulesRejectBadSizesPaddingAndTags() throws Exception {
    SymmetricCipherSpec aes = KeyUtil.create("AES");
    assertThrows(KeyException.class, () -> aes.setKey(new byte[40]));
    assertThrows(KeyException.class, () -> aes.encryptWith(new byte[20], data(16)));
    assertThrows(KeyException.class, () -> aes.setIv(new byte[8]));
    assertThrows(KeyException.class, () -> KeyUtil.create("ROT13"));
    byte[] ct = run(aes.encryptWith(data(16), data(16)), data(20));
    ct[ct.length - 1] ^= 0x55;
    assertThrows(KeyException.class, () -> run(aes.decryptWith(data(16), data(16)), ct), "bad padding");
    assertThrows(KeyException.class, () -> aes.decryptWith(data(16), data(16)).doFinal(new byte[20], 0, 20), "partial block");
    aes.setPaddingMode(0);
    assertThrows(KeyException.class, () -> aes.encryptWith(data(16), data(16)).doFinal(new byte[20], 0, 20));
    assertArrayEquals(jce("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, data(16), data(16), data(32)),
        aes.createStreamCipher().doFinal(data(32), 0, 32));
    AeadCipher gcm = (AeadCipher) KeyUtil.create("AES-GCM");
    assertThrows(KeyException.class, () -> gcm.setTagLength(72));
    BoundedValue v = new AbstractFieldBase() { { valueRanges = new ValueRange[] { new ValueRange(8, 64, 8) }; } };
    v.setValue(16);
    KeyException e = assertThrows(KeyException.class, () -> v.setValue(12));
    assertTrue(e.getMessage().contains("8-64"), e.getMessage());
    assertFalse(KeyUtil.isInRange(new ValueRange[] { new ValueRange(128, 256, 64) }, 160));
  }
}
