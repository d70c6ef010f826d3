package RenvaLin;

/**
 * Thrown by the decompressors when the compressed data is corrupt or truncated.
 */
public class CorruptStreamException extends DataException
{
    public CorruptStreamException()
    {
        super("Compressed data is corrupt");
    }

    public CorruptStreamException(String s)
    {
        super(s);
    }
}
