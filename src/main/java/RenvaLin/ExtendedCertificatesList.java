/*
 * Encodes its ExtendedCertificate children into a separate buffer, wraps it with tag 49 and writes
 * it to the stream in one call.
 */
package RenvaLin;

class ExtendedCertificatesList extends RecordGroup
{

    public ExtendedCertificatesList()
    {
        tag = 49;
    }

    @Override
    public void encode(ByteWriter stream) throws CompressionException
    {
        ByteWriter sub = new ByteWriter();
        for(int i = 0; i < children.size(); i++)
        {
            // Nothing is written to stream unless every child passes the check and encodes; a
            // failure leaves stream untouched.
            if(!(children.get(i) instanceof AbstractRecord))
                throw new CompressionException(222, "Type validation error in ExtendedCertificatesAndCertificates.");
            ((ExtendedCertificate)children.get(i)).encode(sub);
        }

        sub.wrap(tag);
        stream.write(sub.toByteArray());
    }

    @Override
    protected AbstractRecord createChild()
    {
        // New children of this group are ExtendedCertificate instances.
        return new ExtendedCertificate();
    }
}
