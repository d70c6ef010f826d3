/*
 * Three-part record encoded as one sequence: the three child parts are written in order into a
 * buffer, wrapped with the record tag, and appended to the writer. Tag 48 is the ASN.1 DER
 * SEQUENCE tag.
 */
package RenvaLin;

class SignedRecord extends AbstractRecord {
   SequenceEncoding sender = new SequenceEncoding();
   SignatureAlgorithmIdentifier receiver = new SignatureAlgorithmIdentifier();
   BitStringRecord signature = new BitStringRecord();

   public SignedRecord() {
      this.tag = 48;
   }

   @Override
   public void encode(ByteWriter writer) throws CompressionException {
      ByteWriter content = new ByteWriter();
      this.sender.encode(content);
      this.receiver.encode(content);
      this.signature.encode(content);
      content.wrap(this.tag);
      writer.write(content.toByteArray());
   }

   @Override
   protected int parse(byte[] data, int offset) {
      // Decoding stops at the first part that fails and returns the offset reached; finishDecode
      // runs only after all three parts decode.
      offset = this.sender.decode(data, offset);
      if (!this.sender.decoded) {
         return offset;
      } else {
         offset = this.receiver.decode(data, offset);
         if (!this.receiver.decoded) {
            return offset;
         } else {
            offset = this.signature.decode(data, offset);
            return !this.signature.decoded ? offset : this.finishDecode(data, offset);
         }
      }
   }
}
