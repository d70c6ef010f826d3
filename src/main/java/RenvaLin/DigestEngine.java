package RenvaLin;

import java.security.MessageDigest;

/** Digests of text: the hex digest of the UTF-8 bytes with a MessageDigest algorithm (MD5, SHA-1, SHA-256...). */
public class DigestEngine {
  public static String digest(int id, String clearText, String algo) {
    try {
      MessageDigest md = MessageDigest.getInstance(StringUtil.isEmpty(algo) ? "SHA-256" : algo);
      byte[] d = md.digest(StringUtil.getBytes(clearText == null ? "" : clearText, "UTF-8"));
      return AmazonS3Storage.hex(d);
    } catch (Exception e) {
      return "";
    }
  }
}
