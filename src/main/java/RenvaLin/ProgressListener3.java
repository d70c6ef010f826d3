/*
 * Declares one callback that receives a progress value as an int.
 */
package RenvaLin;

public interface ProgressListener3 {
    void onProgress(int progress);
}
