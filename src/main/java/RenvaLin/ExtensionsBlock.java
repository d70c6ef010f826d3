package RenvaLin;

class ExtensionsBlock extends RecordGroup {
  public ExtensionsBlock() {
    tag = 48;
  }
  
  @Override
  public void writeTo(ByteWriter writer) throws DecodeException {
    ByteWriter writer1 = new ByteWriter();
    
    for (int i = 0; i < children.size(); i++) {
      if (!(children.get(i) instanceof HeaderRecord)) {
        throw new DecodeException(222, "Type validation error in Extensions.");
      }
      
      HeaderRecord record = (HeaderRecord) children.get(i);
      record.writeTo(writer1);
    }
    
    writer1.writeTag(tag);
    writer.writeBytes(writer1.toByteArray());
  }
  
  @Override
  protected AbstractRecord createChild() {
    return new HeaderRecord();
  }
}
