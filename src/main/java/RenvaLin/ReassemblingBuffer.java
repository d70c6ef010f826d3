/*
 * Collects the bytes of one structure that may be decoded over several calls. Each decode lets the
 * RdnSequenceType assembler parse from the given position, appends the consumed span to data and
 * copies the assembler's decoded flag. encode writes the collected bytes as they are and uses the
 * assembler only when nothing was collected.
 */
package RenvaLin;

class ReassemblingBuffer extends AbstractRecord {
   byte[] data;
   RdnSequenceType assembler;

   ReassemblingBuffer() {
      this.data = null;
      this.assembler = new RdnSequenceType();
   }

   @Override
   public void encode(ByteWriter output) throws CompressionException {
      if(this.data != null) {
         output.write(this.data);
      } else {
         this.assembler.encode(output);
      }

   }

   @Override
   public int decode(byte[] input, int targetPosition) throws CompressionException {
      // Once decoded, further calls consume nothing and return the position unchanged.
      if(decoded) {
         return targetPosition;
      } else {
         int currentPosition = targetPosition;
         int newPosition = this.assembler.decode(input, targetPosition);
         if(this.data == null) {
            this.data = StringUtil2.subArray(input, currentPosition, newPosition - currentPosition);
         } else {
            byte[] newData = new byte[this.data.length + newPosition - currentPosition];
            SystemUtils.copyBytes(this.data, 0, newData, 0, this.data.length);
            SystemUtils.copyBytes(input, currentPosition, newData, this.data.length, newPosition - currentPosition);
            this.data = newData;
         }

         this.decoded = this.assembler.decoded;
         return newPosition;
      }
   }
}
