package RenvaLin;

/**
 * Makes the record object for a record type: 9 a RecordBuffer (nested records, made by this
 * factory too), 3 a SerializedMessage, any other a plain RecordBase.
 */
class RecordFactory {
    public RecordBase create(int recordType) {
        switch (recordType) {
        case 9:
            return new RecordBuffer(this);
        case 3:
            return new SerializedMessage();
        default:
            return new RecordBase();
        }
    }
}
