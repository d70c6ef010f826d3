/*
 * Disposition list record with tag 21 in LIST8 format, whose setters place role in field 0, first
 * in 1, settled in 3, state in 4 and batchable in 5. Getters fall back to 0 or false when a field
 * is absent, and getState copies field 4 into a new RejectedOutcome.
 */
package RenvaLin;

class AmqpDisposition extends BaseRecord {
   public long getFirst() {
      return this.toLong(this.getField(1), 0L);
   }

   public long getLast() {
      return this.toLong(this.getField(2), 0L);
   }

   public boolean isSettled() {
      return this.toBoolean(this.getField(3), false);
   }

   public RejectedOutcome getState() {
      RejectedOutcome state = new RejectedOutcome();
      state.copyFrom(this.getField(4));
      return state;
   }

   public boolean hasLast() {
      // Lets callers tell an absent last value from a stored 0, since getLast returns 0 for both.
      return this.hasField(2);
   }

   public void setRole(boolean value) {
      this.setField(this.fromBoolean(value), 0);
   }

   public void setFirst(long first) {
      this.setField(this.fromUint(first), 1);
   }

   public void setSettled(boolean value) {
      this.setField(this.fromBoolean(value), 3);
   }

   public void setState(RejectedOutcome state) {
      this.setField(state, 4);
   }

   public void setBatchable(boolean value) {
      this.setField(this.fromBoolean(value), 5);
   }

   public AmqpDisposition() {
      this.setTag(this.toTag(21L));
      this.setFormatCode(LIST8);
      // New dispositions start out batchable.
      this.setBatchable(true);
   }
}
