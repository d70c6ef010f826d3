package RenvaLin;

/** How far a streamed message has been processed: its stage and the bytes done. */
class ConversionState {
    public static final int HEADER = 0, CONTENT = 1, TRAILER = 2, DONE = 3;
    public int stage = HEADER;
    public long processed;

    public void advance(int bytes) {
        processed += bytes;
    }
}
