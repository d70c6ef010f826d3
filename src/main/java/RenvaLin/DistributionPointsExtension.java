/*
 * Encodes its DistributionPoint children into a separate buffer, then writes that buffer wrapped
 * under tag 48.
 */
package RenvaLin;

class DistributionPointsExtension extends RecordGroup
{

    public DistributionPointsExtension()
    {
        tag = 48;
    }

    @Override
    public void encode(ByteWriter stream) throws CompressionException
    {
        ByteWriter sub = new ByteWriter();
        // Every child must be a DistributionPoint. The first child that is not stops encoding with
        // error 222 before anything reaches stream.
        for(int i = 0; i < children.size(); i++)
        {
            if(!(children.get(i) instanceof DistributionPoint))
                throw new CompressionException(222, "Type validation error in DistributionPoints.");
            ((DistributionPoint)children.get(i)).encode(sub);
        }

        // Wrapping happens only after all children are written into sub.
        sub.wrap(tag);
        stream.write(sub.toByteArray());
    }

    @Override
    protected AbstractRecord createChild()
    {
        return new DistributionPoint();
    }
}
