package RenvaLin;

class TagSelectorBuilder extends BaseRecord {
   public TagSelectorBuilder() {
      this.setTag(this.createTag(40L));
      this.setType(192);
   }

   public void addString(String value) {
      this.setChild(this.createString(value), 0);
   }

   public void addLong(long value) {
      this.setChild(this.createNumber(value), 1);
   }

   public void addSelector(String value) {
      this.setChild(this.buildSelector(value), 7);
   }

   private BaseRecord buildSelector(String value) {
      BaseRecord selector = new BaseRecord();
      selector.setType(193);
      selector.setChild(this.createName("selector"), 0);
      BaseRecord valueRecord = this.createString(value);
      valueRecord.setTag(this.createTag(77567109365764L));
      selector.setChild(valueRecord, 1);
      return selector;
   }
}
