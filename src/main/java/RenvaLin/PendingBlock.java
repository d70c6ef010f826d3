package RenvaLin;

class PendingBlock extends BaseState
{
    /**
     * @supplierCardinality 0..1
     * @directed
     * @label Buffer
     */
    private ByteSegment b1 = new ByteSegment();

    /**
     * @supplierCardinality 0..1
     * @directed
     * @label Buffer
     */
    private ByteSegment b2 = new ByteSegment();

    private int count;

    public PendingBlock()
    {
    }

    /**
     *
     * @param buffer byte[]
     * @param count int
     */
    public void load(byte[] buffer,int count,ByteSegment offset,int size)
    {
        b1.set(buffer,count);
        b2.copyFrom(offset);
        this.count = size;
    }
}
