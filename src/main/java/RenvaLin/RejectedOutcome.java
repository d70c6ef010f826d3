/*
 * Encodes and reads back the outcome of a delivery as one of several described records. For
 * encoding, the record is chosen by state 0 to 3; for reading, by the decoded descriptor code.
 * Encoding sets the descriptor tag and list format for the state and fills fields: an error record
 * for state 1, and delivery-failed, undeliverable-here and optional JSON annotations for state 3.
 * The value setters throw error 606 unless inEventHandler is set. The getters read fields only
 * when the decoded state matches theirs, and otherwise return empty or false.
 */
package RenvaLin;

class RejectedOutcome extends BaseRecord {
    private String rejectCondition = "";
    private String rejectDescription = "";
    private boolean deliveryFailed = false;
    private boolean undeliverableHere = false;
    private String messageAnnotations = "";
    private int state = 0;
    private boolean inEventHandler = false;
    
    //***************************************************************
    // Public methods
    //***************************************************************

    public int getDeliveryStateCode() {
        // Maps descriptor codes to state numbers: 36 to 0, 37 to 1, 38 to 2, 39 to 3 and 35 to 4.
        // Any other code gives -1. encode sets no descriptor for state 4.
        switch ((int)getDescriptorCode()) {
        case 36:
            return 0;
        case 37:
            return 1;
        case 38:
            return 2;
        case 39:
            return 3;
        case 35:
            return 4;
        default:
            return -1;
        }
    }
    
    @Override
    public byte[] encode() {
        // States 0 and 2 use LIST0 with no fields, and states 1 and 3 use LIST8 with fields. Any
        // other state sets nothing here before the parent encodes.
        switch (state) {
        case 0:
            setTag(toTag(36L));
            setFormatCode(LIST0);
            break;
        case 1:
            setTag(toTag(37L));
            setFormatCode(LIST8);
            setField(new AmqpError(rejectCondition, rejectDescription), 0);
            break;
        case 2:
            setTag(toTag(38L));
            setFormatCode(LIST0);
            break;
        case 3:
            setTag(toTag(39L));
            setFormatCode(LIST8);
            setField(fromBoolean(deliveryFailed), 0);
            setField(fromBoolean(undeliverableHere), 1);
            // Empty annotations leave field 2 unset. Non-empty text must be valid JSON, or
            // encoding fails with error 202.
            if (!StringUtil2.isEmpty(messageAnnotations)) {
                BaseRecord jsonString = new BaseRecord();
                jsonString.setJson(messageAnnotations);
                if (jsonString.isValid())
                    setField(jsonString, 2);
                else
                    throw new CompressionException(202, "Invalid JSON supplied for modified message annotations.");
            }
            break;
        default:
            break;
        }
        return super.encode();
    }
    
    @Override
    public void reset() {
        // After the parent resets, every field returns to its default, including state 0 and
        // leaving the event handler.
        super.reset();
        
        rejectCondition = "";
        rejectDescription = "";
        deliveryFailed = false;
        undeliverableHere = false;
        messageAnnotations = "";
        state = 0;
        inEventHandler = false;
    }

    public void setRejectErrorCondition(String rejectCondition) {
        requireEventHandler("RejectErrorCondition");
        this.rejectCondition = rejectCondition;
    }
    
    public void setRejectErrorDescription(String rejectDescription) {
        requireEventHandler("RejectErrorDescription");
        this.rejectDescription = rejectDescription;
    }
    
    public void setModifiedDeliveryFailed(boolean deliveryFailed) {
        requireEventHandler("ModifiedDeliveryFailed");
        this.deliveryFailed = deliveryFailed;
    }
    
    public void setModifiedUndeliverableHere(boolean undeliverableHere) {
        requireEventHandler("ModifiedUndeliverableHere");
        this.undeliverableHere = undeliverableHere;
    }
    
    public void setModifiedMessageAnnotations(String messageAnnotations) {
        requireEventHandler("ModifiedMessageAnnotations");
        this.messageAnnotations = messageAnnotations;
    }
    
    /**
     * Unlike the value setters, setState has no event-handler guard.
     */
    public void setState(int state) {
        this.state = state;
    }
    
    public String getRejectErrorCondition() {
        // Field 0 holds an error record only in state 1. A field that can't be wrapped also yields
        // an empty string.
        if (getDeliveryStateCode() != 1)
            return "";
        
        AmqpError cRecord = AmqpError.wrap(getField(0));
        if (cRecord == null) return "";
        return cRecord.getName();
    }
    
    public String getRejectErrorDescription() {
        if (getDeliveryStateCode() != 1)
            return "";
        
        AmqpError cRecord = AmqpError.wrap(getField(0));
        if (cRecord == null) return "";
        return cRecord.getDescription();
    }
    
    public boolean getModifiedDeliveryFailed() {
        if (getDeliveryStateCode() != 3)
            return false;

        // Fields 0 and 1 are read as booleans in the order encode writes them.
        return getField(0).getBoolean();
    }
    
    public boolean getModifiedUndeliverableHere() {
        if (getDeliveryStateCode() != 3)
            return false;

        return getField(1).getBoolean();
    }
    
    public String getModifiedMessageAnnotations(boolean someThingBetter) {
        if (getDeliveryStateCode() != 3)
            return "";

        // The flag is passed unchanged to toJson on field 2.
        return getField(2).toJson(someThingBetter);
    }
    
    public void setInEventHandler(boolean inEventHandler) {
        this.inEventHandler = inEventHandler;
    }
    
    private void requireEventHandler(String methodName) {
        // Each setter passes its own property name, so the 606 message names the property that was
        // refused.
        if (!inEventHandler)
            throw new CompressionException(606, methodName + " cannot be set outside of the MessageIn event handler.");
    }
}
