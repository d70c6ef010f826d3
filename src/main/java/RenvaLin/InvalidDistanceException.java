package RenvaLin;

/**
 * Thrown when a match refers to data before the start of the sliding window.
 */
public class InvalidDistanceException extends CorruptStreamException
{
    public InvalidDistanceException()
    {
        super("Compressed data refers to data before the start of the window");
    }
}
