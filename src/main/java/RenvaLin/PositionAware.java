package RenvaLin;

/**
 * A stream that knows how many bytes it has read from its source.
 */
interface PositionAware {
    long getPosition();
}
