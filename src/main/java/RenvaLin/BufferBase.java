package RenvaLin;

/** Base of the result holders (ResultBuffer): the number of fields of the rows it holds, fixed when it is made. */
abstract class BufferBase {
    private final int width;

    protected BufferBase(int width) {
        if (width < 0)
            throw new IllegalArgumentException("The field count " + width + " is negative.");
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
