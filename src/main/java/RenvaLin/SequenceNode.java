/*
 * Record with tag 48 made of three members: a ContentTypeOid, a NestedRecord and a tagged
 * BlockDataReader. encode writes the members in order into a buffer and wraps it with the record
 * tag. parse reads them back in the same order and runs finishDecode only when all three decoded.
 */
package RenvaLin;

class SequenceNode extends AbstractRecord {
   ContentTypeOid header;
   NestedRecord trailer;
   BlockDataReader tagged;

   public SequenceNode() {
      this.tag = 48;
      this.header = new ContentTypeOid();
      this.trailer = new NestedRecord();
      this.tagged = new BlockDataReader();
      this.tagged.setTag(128);
   }

   public SequenceNode(ByteSink value) {
      this.tag = 48;
      this.header = new ContentTypeOid();
      this.trailer = new NestedRecord();
      this.tagged = new BlockDataReader(value);
      // Only the block member's tag differs between the constructors: 128 when empty, 160 when
      // built from a value.
      this.tagged.setTag(160);
   }

   @Override
   public void encode(ByteWriter out) throws CompressionException {
      ByteWriter content = new ByteWriter();
      this.header.encode(content);
      this.trailer.encode(content);
      this.tagged.encode(content);
      // All members are written before wrapping, so the wrap covers the full content.
      content.wrap(this.tag);
      out.write(content.toByteArray());
   }

   @Override
   protected int parse(byte[] data, int offset) {
      // each member is read in turn; stop at the first one that is not present
      int position = this.header.decode(data, offset);
      if (!this.header.decoded) {
         return position;
      } else {
         position = this.trailer.decode(data, position);
         if (!this.trailer.decoded) {
            return position;
         } else {
            position = this.tagged.decode(data, position);
            if (!this.tagged.decoded) {
               return position;
            } else {
               // The position returned is where parsing of this record stopped, whether after a
               // missing member or after finishDecode.
               position = this.finishDecode(data, position);
               return position;
            }
         }
      }
   }
}
