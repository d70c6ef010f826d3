/*
 * Holds QUIC transport parameters and converts them to and from their wire form, a run of entries
 * each made of a variable-length integer id followed by its value. The constructor sets the values
 * this side advertises. encode writes them and leaves out some that equal the defaults a receiver
 * assumes. decode first resets numeric fields to the values that hold when a parameter is absent,
 * then overwrites those it reads. Unknown ids, including the reserved entry that encode puts
 * first, are skipped on decode by their length.
 */
package RenvaLin;

class TransportParameters {
   public byte[] originalConnectionId;
   public int maxIdleTimeout;
   public byte[] statelessResetToken;
   public int maxUdpPayloadSize;
   public int initialMaxData;
   public int initialMaxStreamDataBidiLocal;
   public int initialMaxStreamDataBidiRemote;
   public int initialMaxStreamDataUni;
   public int initialMaxStreamsBidi;
   public int initialMaxStreamsUni;
   public int ackDelayExponent;
   public int maxAckDelay;
   public boolean disableActiveMigration;
   public int preferredAddress;
   public int activeConnectionIdLimit;
   public byte[] initialSourceConnectionId;
   public byte[] retrySourceConnectionId;

   public TransportParameters() {
      this.originalConnectionId = ByteArrays.EMPTY_BYTES;
      this.maxIdleTimeout = 30000;
      this.statelessResetToken = ByteArrays.EMPTY_BYTES;
      this.maxUdpPayloadSize = 1252;
      this.initialMaxData = 786432;
      this.initialMaxStreamDataBidiLocal = 524288;
      this.initialMaxStreamDataBidiRemote = 524288;
      this.initialMaxStreamDataUni = 524288;
      this.initialMaxStreamsBidi = 100;
      this.initialMaxStreamsUni = 100;
      // Equals the value encode treats as implied, so by default ack_delay_exponent is left out of
      // the encoding.
      this.ackDelayExponent = 3;
      // encode omits max_ack_delay only when it is 25, so this default of 26 is always sent.
      this.maxAckDelay = 26;
      this.disableActiveMigration = false;
      this.preferredAddress = 0;
      this.activeConnectionIdLimit = 4;
      this.initialSourceConnectionId = ByteArrays.EMPTY_BYTES;
      this.retrySourceConnectionId = ByteArrays.EMPTY_BYTES;
   }

   public byte[] encode() {
      FrameBuffer buffer = new FrameBuffer();
      // reserved parameter: id of the form 27 + 31 * N with random bytes as value
      int greaseId = 27 + 31 * QuicUtil.randomInt(100);
      // The value is greaseLength random bytes, written after the id and the length.
      int greaseLength = QuicUtil.randomInt(16);
      buffer.writeVarInt((long)greaseId);
      buffer.writeVarInt((long)greaseLength);
      buffer.writeBytes(KeyUtil.randomBytes(greaseLength));
      buffer.writeParameter(5L, this.initialMaxStreamDataBidiLocal);
      buffer.writeParameter(6L, this.initialMaxStreamDataBidiRemote);
      buffer.writeParameter(7L, this.initialMaxStreamDataUni);
      buffer.writeParameter(4L, this.initialMaxData);
      buffer.writeParameter(8L, this.initialMaxStreamsBidi);
      buffer.writeParameter(9L, this.initialMaxStreamsUni);
      buffer.writeParameter(1L, this.maxIdleTimeout);
      buffer.writeParameter(3L, this.maxUdpPayloadSize);
      // Left out when it equals 25, the value decode assumes when max_ack_delay is missing.
      if(this.maxAckDelay != 25) {
         buffer.writeParameter(11L, this.maxAckDelay);
      }

      // Likewise omitted at 3, decode's default for ack_delay_exponent.
      if(this.ackDelayExponent != 3) {
         buffer.writeParameter(10L, this.ackDelayExponent);
      }

      // Sent as the id with a zero length and no value; decode insists on that zero length.
      if(this.disableActiveMigration) {
         buffer.writeVarInt(12L);
         buffer.writeVarInt(0L);
      }

      // Only a token of exactly 16 bytes is sent; any other length, including empty, omits it.
      if(this.statelessResetToken.length == 16) {
         buffer.writeVarInt(2L);
         buffer.writeVarInt(16L);
         buffer.writeBytes(this.statelessResetToken);
      }

      // Connection ids are written only when non-empty; decode reads them back with
      // readLengthPrefixed.
      if(this.originalConnectionId.length > 0) {
         buffer.writeVarInt(0L);
         buffer.writeVarBytes(this.originalConnectionId);
      }

      // active_connection_id_limit is always written, whatever its value.
      buffer.writeParameter(14L, this.activeConnectionIdLimit);
      if(this.initialSourceConnectionId.length > 0) {
         buffer.writeVarInt(15L);
         buffer.writeVarBytes(this.initialSourceConnectionId);
      }

      if(this.retrySourceConnectionId.length > 0) {
         buffer.writeVarInt(16L);
         buffer.writeVarBytes(this.retrySourceConnectionId);
      }

      return buffer.toByteArray();
   }

   /**
    * Reads entries until the buffer is empty. Only the numeric fields listed here are reset, so
    * connection ids, the reset token and disableActiveMigration keep their earlier values when the
    * peer leaves them out.
    */
   public void decode(byte[] data) {
      FrameBuffer buffer = new FrameBuffer(data);
      this.maxIdleTimeout = 0;
      this.maxUdpPayloadSize = 65527;
      this.initialMaxData = 0;
      this.initialMaxStreamDataBidiLocal = 0;
      this.initialMaxStreamDataBidiRemote = 0;
      this.initialMaxStreamDataUni = 0;
      this.initialMaxStreamsBidi = 0;
      this.initialMaxStreamsUni = 0;
      this.activeConnectionIdLimit = 0;
      this.ackDelayExponent = 3;
      this.maxAckDelay = 25;

      while(buffer.remaining() > 0) {
         // The id picks the field; each case consumes exactly its own entry, so the next pass of
         // the loop reads the next id.
         switch((int)buffer.readVarInt()) {
         case 0:
            this.originalConnectionId = readLengthPrefixed(buffer);
            break;
         case 1:
            this.maxIdleTimeout = (int)buffer.readParameterValue();
            break;
         case 2:
            this.statelessResetToken = readLengthPrefixed(buffer);
            break;
         case 3:
            this.maxUdpPayloadSize = (int)buffer.readParameterValue();
            break;
         case 4:
            this.initialMaxData = (int)buffer.readParameterValue();
            break;
         case 5:
            this.initialMaxStreamDataBidiLocal = (int)buffer.readParameterValue();
            break;
         case 6:
            this.initialMaxStreamDataBidiRemote = (int)buffer.readParameterValue();
            break;
         case 7:
            this.initialMaxStreamDataUni = (int)buffer.readParameterValue();
            break;
         case 8:
            this.initialMaxStreamsBidi = (int)buffer.readParameterValue();
            break;
         case 9:
            this.initialMaxStreamsUni = (int)buffer.readParameterValue();
            break;
         case 10:
            this.ackDelayExponent = (int)buffer.readParameterValue();
            break;
         case 11:
            this.maxAckDelay = (int)buffer.readParameterValue();
            break;
         case 12:
            // Any length other than 0 is rejected with a CompressionException.
            if(buffer.readVarInt() != 0L) {
               throw new CompressionException(-1, "wrong length for disable_active_migration");
            }

            this.disableActiveMigration = true;
            break;
         case 13:
            // Id 13 is read and discarded; preferredAddress is not filled from it.
            readLengthPrefixed(buffer);
            break;
         case 14:
            this.activeConnectionIdLimit = (int)buffer.readParameterValue();
            break;
         case 15:
            this.initialSourceConnectionId = readLengthPrefixed(buffer);
            break;
         case 16:
            this.retrySourceConnectionId = readLengthPrefixed(buffer);
            break;
         default:
            // Unknown ids are skipped by their length, which covers the reserved entry that encode
            // writes.
            readLengthPrefixed(buffer);
         }
      }

   }

   private static byte[] readLengthPrefixed(FrameBuffer buffer) {
      long length = buffer.readVarInt();
      // Rejects a length beyond the remaining bytes, so a truncated entry fails with
      // CompressionException here before readBytes is reached.
      if(length < 0L || length > (long)buffer.remaining()) {
         throw new CompressionException(-1, "transport parameter length exceeds remaining data");
      }

      return buffer.readBytes((int)length);
   }

   @Override
   public String toString() {
      // preferred_address is printed as a fixed placeholder, and byte fields as hex.
      return new StringBuilder()
              .append("original_destination_connection_id(")
              .append(StringUtil2.toHex(this.originalConnectionId))
              .append(") ")
              .append("max_idle_timeout(")
              .append(this.maxIdleTimeout)
              .append(") ")
              .append("stateless_reset_token(")
              .append(StringUtil2.toHex(this.statelessResetToken))
              .append(") ")
              .append("max_udp_payload_size(")
              .append(this.maxUdpPayloadSize)
              .append(") ")
              .append("initial_max_data(")
              .append(this.initialMaxData)
              .append(") ")
              .append("initial_max_stream_data_bidi_local(")
              .append(this.initialMaxStreamDataBidiLocal)
              .append(") ")
              .append("initial_max_stream_data_bidi_remote(")
              .append(this.initialMaxStreamDataBidiRemote)
              .append(") ")
              .append("initial_max_stream_data_uni(")
              .append(this.initialMaxStreamDataUni)
              .append(") ")
              .append("initial_max_streams_bidi(")
              .append(this.initialMaxStreamsBidi)
              .append(") ")
              .append("initial_max_streams_uni(")
              .append(this.initialMaxStreamsUni)
              .append(") ")
              .append("ack_delay_exponent(")
              .append(this.ackDelayExponent)
              .append(") ")
              .append("max_ack_delay(")
              .append(this.maxAckDelay)
              .append(") ")
              .append("disable_active_migration(")
              .append(this.disableActiveMigration)
              .append(") ")
              .append("preferred_address(...) ")
              .append("active_connection_id_limit(")
              .append(this.activeConnectionIdLimit)
              .append(") ")
              .append("initial_source_connection_id(")
              .append(StringUtil2.toHex(this.initialSourceConnectionId))
              .append(") ")
              .append("retry_source_connection_id(")
              .append(StringUtil2.toHex(this.retrySourceConnectionId))
              .append(")")
              .toString();
   }
}
