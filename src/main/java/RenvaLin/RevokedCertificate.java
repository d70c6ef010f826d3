/*
 * Record with three parts, a serial number, a time and a trailing block, encoded in that order
 * inside one tag-48 element and parsed in the same order.
 */
package RenvaLin;

class RevokedCertificate extends AbstractRecord {
  RevokedSerialNumber headerPart = new RevokedSerialNumber();
  Asn1Time bodyPart = new Asn1Time();
  TrailerBlock trailerPart = new TrailerBlock();
  byte[] cachedBytes = null;
  
  public RevokedCertificate() {
    tag = 48;
  }
  
  @Override
  public void encode(ByteWriter writer) throws DecodeException {
    // When cachedBytes is present, its bytes are written as they are instead of encoding the
    // parts.
    if (cachedBytes != null) {
      writer.write(cachedBytes);
    } else {
      ByteWriter writer1 = new ByteWriter();
      headerPart.encode(writer1);
      bodyPart.encode(writer1);
      trailerPart.encode(writer1);
      writer1.wrap(tag);
      writer.write(writer1.toByteArray());
    }
  }    
  
  @Override
  protected int parse(byte[] data, int offset) {
    // Each part decodes from where the previous part ended; the first part that fails stops
    // parsing and returns its offset without finishDecode.
    int tempOffset = headerPart.decode(data, offset);
    
    if (!headerPart.decoded) {
      return tempOffset;
    }
    
    tempOffset = bodyPart.decode(data, tempOffset);
    
    if (!bodyPart.decoded) {
      return tempOffset;
    }
    
    tempOffset = trailerPart.decode(data, tempOffset);
    
    if (!trailerPart.decoded) {
      return tempOffset;
    }
    
    return finishDecode(data, tempOffset);
  }
}
