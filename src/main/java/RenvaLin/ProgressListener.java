package RenvaLin;

/**
 * Receives status and count reports from a running activity.
 */
public interface ProgressListener {
    /**
     * Reports the overall progress of the activity.
     *
     * @param progressCode
     *            a code indicated the stage of the process.
     * @param message
     *            a message to report for the code.
     */
    public void reportStatus(int progressCode, String message);

    /**
     * Reports the count of information during the process.
     *
     * @param count
     *            the count of items processed.
     * @param skipCount
     *            the count of items skipped.
     */
    public void reportCount(long count, int skipCount);
}
