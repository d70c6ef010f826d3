package RenvaLin;

import java.nio.charset.Charset;

abstract class AbstractSequencedSource extends Attribute implements ErrorListener {

    private byte counter;

    protected AbstractSequencedSource(String name, String value, ValueValidator validator) {
        super(name, value, validator);
    }

    abstract public int size();


    abstract public Charset getCharset();

    abstract public int getLimit();

    abstract public CapabilityFlags getFormat();

    abstract public ByteBuffer2 getBuffer();

    abstract public MySqlPacketReader getSource();

    abstract public PacketOutput getOutput();


    /**
     * Increments the counter and returns its new value
     */
    public byte nextSequenceId() {
        // Pre-increment: after setCounter(n) the next id returned is n + 1. Byte arithmetic wraps,
        // so 127 is followed by -128.
        return ++counter;
    }

    /**
     * Sets the last id used, not the next one. nextSequenceId returns this value plus one.
     */
    public void setCounter(byte counter) {
        this.counter = counter;
    }

    private int valueType = 252;
    private int valuePrecision;
    private int valueScale;

    /** Describes the value the session writes next (a StreamingBinaryValue): its MySQL column type, precision and scale. */
    public void setValueType(int type, int precision, int scale) {
        this.valueType = type;
        this.valuePrecision = precision;
        this.valueScale = scale;
    }

    /** The MySQL column type of the value written next (252, BLOB, unless set). */
    public int getType() {
        return valueType;
    }

    public int getPrecision() {
        return valuePrecision;
    }

    public int getScale() {
        return valueScale;
    }

}
