package RenvaLin;

/**
 * Receive manager.<br><br>
 *
 */
class ReceiveManager
{
   /**
    * Receive Manager
    */
   public ReceiveManager(Connection3 context)
   {
      this.session = context;
        // There are three slots, one per packet number space. Spaces must be 0 to 2.
        slots[0] = new ReceiveSlot(this);
        slots[1] = new ReceiveSlot(this);
        slots[2] = new ReceiveSlot(this);
   }

   /**
    * Log a message.
    * @param msg String
    */
   public void log(String msg)
   {
      this.session.log("[Receive Manager] " + msg);
   }

   /**
    * Record a received message.
    * @param m SecureMessage
    */
   public void receive(SecureMessage m)
   {
	   // Messages with a negative packet number space are ignored.
	   if (m.getPacketNumberSpace()<0) return;

      slots[m.getPacketNumberSpace()].receive(m);

      // After each receive, the sender is told the current state of that space.
      session.getSender().markSpace(m.getPacketNumberSpace(),false,slots[m.getPacketNumberSpace()].state);

   }

   /**
    * Retrieve next packet in receive window.
    * @param window int
	 * @param pureAck boolean
    * @return AckFrame
    */
   public AckFrame takePacket(int window,boolean pureAck)
   {
     return slots[window].nextPacket(pureAck);
   }

   /**
    * Earliest packet to retransmit.
    * @return long
    */
   public long getEarliestDeadline()
   {
       long d1 = slots[0].retransmitTime;
       long d2 = slots[1].retransmitTime;
       long d3 = slots[2].retransmitTime;

       long d = Long.MAX_VALUE;
       // Only positive times count; 0 means that slot has nothing scheduled.
       d = d1 > 0 && d1 < d ? d1 : d;
       d = d2 > 0 && d2 < d ? d2 : d;
       d = d3 > 0 && d3 < d ? d3 : d;

       // Returns 0 when no slot has a retransmit time.
       return d == Long.MAX_VALUE ? 0 : d;
   }

   /**
    * Apply acknowledgement. See {@link ReceiveSlot#acknowledge}.
    * @param window int
    * @param p AckFrame
    */
   public void applyAck(int window,AckFrame p)
   {
      slots[window].acknowledge(p.sequenceNumber);
   }

   /**
    * Reference to session context.
    * @supplierCardinality 1
    * @directed
    */
   Connection3 session=null;

   private ReceiveSlot[] slots = new ReceiveSlot[3];

}
