package RenvaLin;

/**
 * A test a worksheet value passes or fails, as the criteria of COUNTIF and SUMIF apply it to the
 * cells of a range.
 */
interface ValueFilter {
    boolean accept(Object value);
}
