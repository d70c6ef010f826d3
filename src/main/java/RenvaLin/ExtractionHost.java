package RenvaLin;

/**
 * The archive side of an extraction: the progress count and the event asking, before an entry is
 * extracted, whether it should be skipped.
 */
interface ExtractionHost {
    void setProcessedBytes(long bytes);

    /** skip[0] comes in true for an entry not selected; a handler may change it. */
    void fireBeforeExtract(int index, boolean[] skip);
}
