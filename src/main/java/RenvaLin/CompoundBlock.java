package RenvaLin;

class CompoundBlock extends AbstractRecord {
  HeaderBlock headerPart = new HeaderBlock();
  BodyBlock bodyPart = new BodyBlock();
  TrailerBlock trailerPart = new TrailerBlock();
  byte[] cachedBytes = null;
  
  public CompoundBlock() {
    tag = 48;
  }
  
  @Override
  public void writeTo(ByteWriter writer) throws DecodeException {
    if (cachedBytes != null) {
      writer.writeRaw(cachedBytes);
    } else {
      ByteWriter writer1 = new ByteWriter();
      headerPart.writeTo(writer1);
      bodyPart.writeTo(writer1);
      trailerPart.writeTo(writer1);
      writer1.writeTag(tag);
      writer.writeBytes(writer1.toByteArray());
    }
  }    
  
  @Override
  protected int readContent(byte[] data, int offset) {
    int tempOffset = headerPart.readFrom(data, offset);
    
    if (!headerPart.complete) {
      return tempOffset;
    }
    
    tempOffset = bodyPart.readFrom(data, tempOffset);
    
    if (!bodyPart.complete) {
      return tempOffset;
    }
    
    tempOffset = trailerPart.readFrom(data, tempOffset);
    
    if (!trailerPart.complete) {
      return tempOffset;
    }
    
    return readBody(data, tempOffset);
  }
}
