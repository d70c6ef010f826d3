/*
 * Builds a list-format record whose fields sit at fixed positions: a string at 0, an unsigned
 * number at 1 and a selector map at 7.
 */
package RenvaLin;

class SourceTerminus extends BaseRecord {
   public SourceTerminus() {
      this.setTag(this.toTag(40L));
      this.setFormatCode(LIST8);
   }

   public void addString(String value) {
      this.setField(this.encodeString(value), 0);
   }

   public void addLong(long value) {
      this.setField(this.fromUint(value), 1);
   }

   public void addSelector(String value) {
      this.setField(this.buildSelector(value), 7);
   }

   private BaseRecord buildSelector(String value) {
      // The map holds the name selector at position 0 and, at position 1, the given string
      // retagged with a fixed descriptor.
      BaseRecord selector = new BaseRecord();
      selector.setFormatCode(MAP8);
      selector.setField(this.encodeName("selector"), 0);
      BaseRecord valueRecord = this.encodeString(value);
      valueRecord.setTag(this.toTag(77567109365764L));
      selector.setField(valueRecord, 1);
      return selector;
   }
}
