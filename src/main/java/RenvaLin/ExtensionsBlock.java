/*
 * Encodes its children in order into a scratch writer, wraps those bytes in one element with tag
 * 48, and writes that element to the caller's writer; the children it creates are
 * CertificateExtension.
 */
package RenvaLin;

class ExtensionsBlock extends RecordGroup {
  public ExtensionsBlock() {
    tag = 48;
  }
  
  @Override
  public void encode(ByteWriter writer) throws DecodeException {
    ByteWriter writer1 = new ByteWriter();
    
    for (int i = 0; i < children.size(); i++) {
      // Any other type of child aborts the encode with error 222 before anything reaches writer.
      if (!(children.get(i) instanceof CertificateExtension)) {
        throw new DecodeException(222, "Type validation error in Extensions.");
      }
      
      CertificateExtension record = (CertificateExtension) children.get(i);
      record.encode(writer1);
    }
    
    writer1.wrap(tag);
    writer.write(writer1.toByteArray());
  }
  
  @Override
  protected AbstractRecord createChild() {
    return new CertificateExtension();
  }
}
