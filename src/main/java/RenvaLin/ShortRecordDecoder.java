/*
 * Record with tag 4 that parses by decoding through a separate AbstractRecord, then passing the
 * decoded int to finishDecode.
 */
package RenvaLin;

class ShortRecordDecoder extends AbstractRecord {
  AbstractRecord reader = new AbstractRecord();

  public ShortRecordDecoder() {
    tag = 4;
  }

  @Override
  protected int parse(byte[] buffer, int startIndex) {
    int decodeInt = reader.decode(buffer, startIndex);
    return finishDecode(buffer, decodeInt);
  }
}
