package RenvaLin;

class SequenceNode extends AbstractRecord {
   KerberosAuthStub header;
   NestedRecord trailer;
   BlockDataReader tagged;

   public SequenceNode() {
      this.tag = 48;
      this.header = new KerberosAuthStub();
      this.trailer = new NestedRecord();
      this.tagged = new BlockDataReader();
      this.tagged.setTag(128);
   }

   public SequenceNode(RecordValue value) {
      this.tag = 48;
      this.header = new KerberosAuthStub();
      this.trailer = new NestedRecord();
      this.tagged = new BlockDataReader(value);
      this.tagged.setTag(160);
   }

   @Override
   public void encode(ByteWriter out) throws CompressionException {
      ByteWriter content = new ByteWriter();
      this.header.encode(content);
      this.trailer.encode(content);
      this.tagged.encode(content);
      content.wrapWithTag(this.tag);
      out.write(content.toByteArray());
   }

   @Override
   protected int decode(byte[] data, int offset) {
      // each member is read in turn; stop at the first one that is not present
      int position = this.header.parse(data, offset);
      if (!this.header.parsed) {
         return position;
      } else {
         position = this.trailer.parse(data, position);
         if (!this.trailer.parsed) {
            return position;
         } else {
            position = this.tagged.parse(data, position);
            if (!this.tagged.parsed) {
               return position;
            } else {
               position = this.decodeRemaining(data, position);
               return position;
            }
         }
      }
   }
}
