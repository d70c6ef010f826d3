package RenvaLin;

class DeferredCall {
    private RecordSink2 RecordSink;
    private Object      Object;

    private int         intValue;
    private int         intValue2;
    private int         intValue3;

    private int         intValue4;

    String              String;
    int                 intValue5;
    byte[]              byteArray;

    boolean             boolValue;
    boolean             boolValue2;
    String              String2;
    int                 intValue6;

    int                 intValue7;
    String              String3;


    DeferredCall (RecordSink2 RecordSink) {
        this.RecordSink = RecordSink;
        this.Object = RecordSink.monitor;
    }

    void prepareOperation(int intValue2, int intValue3, int intValue4, int intValue7) {
        this.intValue = 1;
        this.intValue2 = intValue2;
        this.intValue3 = intValue3;
        this.intValue4 = intValue4;
        this.intValue7 = intValue7;
    }

    void enqueueTask(int intValue, String String, int intValue3,
            byte[] byteArray, boolean boolValue, boolean boolValue2) {
        this.intValue = 2;
        this.intValue2 = intValue;
        this.String = String;
        this.intValue5 = intValue3;
        this.byteArray = byteArray;
        this.boolValue = boolValue;
        this.boolValue2 = boolValue2;
    }

    void scheduleBatch(String String, int intValue2, int intValue3) {
        this.intValue = 3;
        this.String2 = String;
        this.intValue6 = intValue2;
        this.intValue7 = intValue3;
    }

    void executeTask(String String2, int intValue7) {
        this.intValue = 4;
        this.String3 = String2;
        this.intValue7 = intValue7;
    }

    void queueEntry(int intValue, String String, int intValue3, byte[] byteArray,
            boolean boolValue, boolean boolValue2) {
        this.intValue = 5;
        this.intValue2 = intValue;
        this.String = String;
        this.intValue5 = intValue3;
        this.byteArray = byteArray;
        this.boolValue = boolValue;
        this.boolValue2 = boolValue2;
    }


    void op() {
        synchronized (Object) {
            int intValue = 0;

            intValue = this.intValue;
            this.intValue = 0;
            switch (intValue) {
                case 1:
                    this.RecordSink.runForAll(this.intValue2, this.intValue3,
                            this.intValue4, this.intValue7);
                    break;
                case 2:
                    this.RecordSink.emitRecord(this.intValue2, this.String,
                            this.intValue5, this.byteArray, this.boolValue,
                            this.boolValue2);
                    break;
                case 3:
                    this.RecordSink.evaluateFilters(this.String2, this.intValue6,
                            this.intValue7);
                    break;
                case 4:
                    this.RecordSink.clearContents(this.String3, this.intValue7);
                    break;
                case 5:
                    this.RecordSink.addEntry(this.intValue2, this.String,
                            this.intValue5, this.byteArray, this.boolValue,
                            this.boolValue2);
                    break;
                case 0:
            }
            SystemUtils.notifyAllOn(Object);
        }
    }

    boolean isCompleted() {
        return intValue == 0;
    }
}
