package RenvaLin;

class PendingBlock extends BaseState
{
    /**
     * @supplierCardinality 0..1
     * @directed
     * @label Buffer
     */
    private KeyBuffer b1 = new KeyBuffer();

    /**
     * @supplierCardinality 0..1
     * @directed
     * @label Buffer
     */
    private KeyBuffer b2 = new KeyBuffer();

    private int count;

    public PendingBlock()
    {
    }

    /**
     *
     * @param buffer byte[]
     * @param count int
     */
    public void load(byte[] buffer,int count,KeyBuffer offset,int size)
    {
        // b1 takes count bytes of buffer, and b2 copies from offset. The stored count is size, not
        // the count argument.
        b1.set(buffer,count);
        b2.copyFrom(offset);
        this.count = size;
    }
}
