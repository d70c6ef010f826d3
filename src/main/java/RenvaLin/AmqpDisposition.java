package RenvaLin;

class AmqpDisposition extends BaseRecord {
   public long getSize() {
      return this.toLong(this.getField(1), 0L);
   }

   public long getOffset() {
      return this.toLong(this.getField(2), 0L);
   }

   public boolean isActive() {
      return this.toBoolean(this.getField(3), false);
   }

   public RejectedOutcome getBounds() {
      RejectedOutcome bounds = new RejectedOutcome();
      bounds.copyFrom(this.getField(4));
      return bounds;
   }

   public boolean hasSpecialFlag() {
      return this.hasField(2);
   }

   public void setEnabled(boolean value) {
      this.setField(this.fromBoolean(value), 0);
   }

   public void setSize(long size) {
      this.setField(this.fromUint(size), 1);
   }

   public void setVisible(boolean value) {
      this.setField(this.fromBoolean(value), 3);
   }

   public void setBounds(RejectedOutcome bounds) {
      this.setField(bounds, 4);
   }

   public void setLocked(boolean value) {
      this.setField(this.fromBoolean(value), 5);
   }

   public AmqpDisposition() {
      this.setTag(this.toTag(21L));
      this.setFlags(192);
      this.setLocked(true);
   }
}
