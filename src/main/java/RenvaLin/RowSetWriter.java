/*
 * Sends a row set to the session as a sequence of packets: a column count, one definition per
 * column, an EOF, the rows, and then either a closing EOF or an error packet. run() drives
 * writeRowSet with the session charset, turns provider failures into an error response, wraps
 * other failures, and closes the row set on every path. Every packet takes the next session
 * sequence id, so the order of the writes is also the order of the ids.
 */
package RenvaLin;

import java.nio.charset.Charset;

final class RowSetWriter extends Response2 {
   private final RowSet rowSet;
   private final boolean lastFlag;
   private final ErrorListener errorHandler;
   /**
    * Rows sent; streaming counts only rows that encoded without error, while non-streaming takes
    * the row set's total after its loop.
    */
   private long rowCount;

   public RowSetWriter(ErrorListener errorHandler, ServerSession source, RowSet rowSet, boolean lastFlag) {
      super(source);
      this.errorHandler = errorHandler;
      this.rowSet = rowSet;
      this.lastFlag = lastFlag;
      this.rowCount = 0L;
   }

   @Override
   public void run() throws RuntimeException {
      try {
         this.writeRowSet(this.rowSet, this.lastFlag, this.session.getCharset());
      } catch (ProviderException e) {
         // A provider failure is logged with its formatted detail and answered with a
         // general-error response instead of being rethrown.
         if (this.errorHandler != null) {
            this.errorHandler.log(0, this.session.getSessionId(), ErrorFormatter.format(e));
         }

         (new ErrorResponse(this.session, SqlError.GENERAL_ERROR.withMessage(StringUtil.getMessage(e)))).send();
         return;
      } catch (Exception e) {
         throw new RuntimeException(StringUtil.getMessage(e), e);
      } finally {
         // Runs after the early return as well, so the row set is closed on every path.
         this.rowSet.close();
      }

   }

   protected void writeRowSet(RowSet rows, boolean last, Charset charset) throws Exception {
      Exception error = null;
      PacketOutput output = this.session.getOutput();
      PacketWriter buffer = new PacketWriter();
      byte[] packet = PacketEncoder.encodeColumnCount(buffer, this.session.nextSequenceId(), rows.getColumnCount(), null);
      output.write(packet, 0, packet.length);
      // The one buffer is reset after each packet so it can hold the next one.
      buffer.reset();
      PacketEncoder.RowState rowState = new PacketEncoder.RowState(charset);

      for(int i = 0; i < rows.getColumnCount(); ++i) {
         ColumnInfo column = rows.getColumn(i);
         String tableName = rows.getTableName();
         // Multi-table row sets take each column's own table name from the metadata; otherwise
         // every column gets the row set's table name.
         if (rows.isMultiTable()) {
            tableName = rows.getMetadata().getColumns()[i].getTableName();
         }

         byte[] columnPacket = PacketEncoder.encodeColumnDefinition(buffer, this.session.nextSequenceId(), column, tableName, false, charset);
         output.write(columnPacket, 0, columnPacket.length);
         buffer.reset();
      }

      byte[] eofPacket = PacketEncoder.encodeEof(buffer, this.session.nextSequenceId(), 0, 0, last);
      output.write(eofPacket, 0, eofPacket.length);
      buffer.reset();
      int packetSize = this.session.getServer().settings.getInt(ServerSettings.PACKET_SIZE, PacketEncoder.DEFAULT_PACKET_SIZE);
      RowPacketBuffer rowBuffer = new RowPacketBuffer(packetSize, this.session);
      if (rows.isStreaming()) {
         // Stops as soon as the session closes, leaving any remaining rows unread.
         while(this.session.isOpen() && rows.next()) {
            rowBuffer.begin(this.session.nextSequenceId());

            try {
               PacketEncoder.encodeRow(rowBuffer, rows, -1, charset, rowState);
            } catch (Exception e) {
               if (this.errorHandler != null) {
                  this.errorHandler.log(0, this.session.getSessionId(), StringUtil.getMessage(e));
               }

               error = e;
               // The finally block below still runs after this break.
               break;
            } finally {
               if (error != null) {
                  rowBuffer.reset(); // drop the half row: getBytes() then sends nothing and gives its sequence id back
               } else {
                  ++this.rowCount;
               }
               output.write(rowBuffer.getBytes(), 0, rowBuffer.getLength());
               rowBuffer.reset();
            }
         }
      } else {
         // Non-streaming row sets are read by position, from 0 to getRowCount() - 1, without the
         // shared rowState.
         for(int i = 0; i < rows.getRowCount(); ++i) {
            rowBuffer.begin(this.session.nextSequenceId());
            PacketEncoder.encodeRow(rowBuffer, rows, i, charset);
            output.write(rowBuffer.getBytes(), 0, rowBuffer.getLength());
            rowBuffer.reset();
         }

         this.rowCount = rows.getRowCount();
      }

      if (error != null) {
         // An encoding failure replaces the closing EOF with an error packet carrying code 1049,
         // state 42000 and the failure message, and the return skips the EOF.
         byte[] errorPacket = PacketEncoder.encodeError(this.session.nextSequenceId(), new SqlError(1049, "42000", StringUtil.getMessage(error)), this.session.getCharset());
         output.write(errorPacket, 0, errorPacket.length);
         return;
      }

      byte[] endPacket = PacketEncoder.encodeEof(buffer, this.session.nextSequenceId(), 0, 0, last);
      output.write(endPacket, 0, endPacket.length);
   }

   @Override
   public long getRowCount() {
      return this.rowCount;
   }
}
