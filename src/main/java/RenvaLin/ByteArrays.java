package RenvaLin;

/**
 * Convenience methods for array manipulation.
 */
public class ByteArrays {

    /**
     * Returned by copyRange for null input. A zero-length array has no elements, so sharing one
     * instance cannot carry writes between callers.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    /** Overwrites a secret (key, IV) with zeros; null is ignored. */
    public static void wipe(byte[] secret) {
        if (secret != null)
            java.util.Arrays.fill(secret, (byte) 0);
    }


    /** a followed by b, in a new array. */
    public static byte[] concat(byte[] a, byte[] b) {
        // copyOf sizes the result to both lengths, then b fills the tail. For example, lengths 3
        // and 2 give 5 bytes. A null a or b throws.
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Create a copy of a range in an existing array.  This method will normalize the from and length parameters.  If
     * a null array is passed in then a zero length array is used instead.
     *
     * @param original The original array to copy.
     * @param from The index of the first element to copy.  Will be adjusted to not fall outside the original arrays
     * bounds.
     * @param length The number of array elements to copy.  Will be adjusted to not fall outside the original arrays
     * bounds.
     * @return An array of the requested length copied from the region defined by from and length.
     */
    public static byte[] copyRange(byte[] original, int from, int length) {
        // If the original array is null then there is nothing to copy so a 0 byte array
        // will suffice.
        if (original == null) return EMPTY_BYTES;

        // The original from index defines the first index of the original array that should
        // be copied.  Ensure that we are within the bounds of the original array.
        if (from < 0) from = 0;
        else if (from > original.length) from = original.length;

        // The length determines the number of bytes to copy.  Ensure that the length is not less than 0
        // and the from index plus the length does not extend beyond the bounds of the original array.
        if (length < 0) length = 0;
        // Example: from 4 and length 10 on an 8-byte array is cut to length 4, copying indexes 4
        // to 7. When from equals the array length, the copy is empty.
        if (length > original.length - from) length = original.length - from;

        // Call the raw copy method to create a copy of the requested byte range.
        byte[] copy = copyBytes(original, from, length);

        // Return the 'safe' copy of the original.
        return copy;
    }

    /**
     * Create a copy of a range of bytes from an existing array.
     *
     * @param original The original array to copy.
     * @param from The index of the first element to copy.
     * @param length The number of array elements to copy.
     * @return An array of the requested length copied from the region defined by from and length.
     */
    private static byte[] copyBytes(byte[] original, int from, int length) {
        // Expects from and length already in bounds, because arraycopy throws otherwise. Only
        // copyRange calls this, after clamping.
        byte[] copy = new byte[length];
        System.arraycopy(original, from, copy, 0, length);
        return copy;
    }

}
