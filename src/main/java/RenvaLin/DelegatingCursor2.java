/*
 * Telemetry wrapper that forwards forward-only cursor calls and value reads to its delegate when
 * the delegate supports them, recording a telemetry event on row moves and value reads. A delegate
 * without the matching interface gets neutral answers: false, an empty array or null.
 */
package RenvaLin;

class DelegatingCursor2 extends TelemetryWrapper implements ForwardCursor, ValueAccessor {
   protected DelegatingCursor2(Capabilities capabilities, EvalRow row, TelemetryCollector settings) {
      super(capabilities, row, settings);
   }

   @Override
   public boolean moveNext() throws Exception {
      if (this.delegate instanceof ForwardCursor && ((ForwardCursor)this.delegate).moveNext()) {
         // An event is recorded only when the move succeeded and the delegate still reports more
         // rows. True is returned either way.
         if (((ForwardCursor)this.delegate).hasMore() && this.telemetry != null && !this.telemetryDisabled) {
            this.telemetry.record(this.connection, 3, 1);
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean hasMore() {
      return this.delegate instanceof ForwardCursor ? ((ForwardCursor)this.delegate).hasMore() : false;
   }

   @Override
   public RowIdInfo[] getParameters() {
      return this.delegate instanceof ValueAccessor ? ((ValueAccessor)this.delegate).getParameters() : new RowIdInfo[0];
   }

   @Override
   public Object getValue(String name, int type) throws Exception {
      if (this.delegate instanceof ValueAccessor) {
         // Each value read records one event before the value is fetched, so a read that then
         // throws is still counted.
         if (this.telemetry != null && !this.telemetryDisabled) {
            this.telemetry.record(this.connection, 3, 1);
         }

         return ((ValueAccessor)this.delegate).getValue(name, type);
      } else {
         return null;
      }
   }

   @Override
   public Object getValueAt(int index) throws Exception {
      if (this.delegate instanceof ValueAccessor) {
         if (this.telemetry != null && !this.telemetryDisabled) {
            this.telemetry.record(this.connection, 3, 1);
         }

         return ((ValueAccessor)this.delegate).getValueAt(index);
      } else {
         return null;
      }
   }
}
