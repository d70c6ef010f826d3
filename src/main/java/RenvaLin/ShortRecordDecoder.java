package RenvaLin;

class ShortRecordDecoder extends AbstractRecord {
  ByteReader reader = new ByteReader();

  public ShortRecordDecoder() {
    fixedLength = 4;
  }

  @Override
  protected int decodeValue(byte[] buffer, int startIndex) {
    int decodeInt = reader.readLength(buffer, startIndex);
    return decodeRaw(buffer, decodeInt);
  }
}
