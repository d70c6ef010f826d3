package RenvaLin;

/**
 * Callback interface receiving
 * text and numeric values.
 */
public interface RecordListener {

    /**
     * Receives text with its column index.
     */
    void onText(int col, String value);

    /**
     * Numbers arrive split into mantissa and exponent rather than as one value.
     */
    void onNumber(long mantissa, int exponent);

}
