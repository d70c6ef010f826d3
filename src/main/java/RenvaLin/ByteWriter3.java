package RenvaLin;

/**
 * Where a writer sends the bytes it produces (CharsetWriter sends the encoded text of the
 * strings it is given).
 */
public interface ByteWriter3 {
  void write(byte[] buf, int offset, int len) throws Exception;
}
