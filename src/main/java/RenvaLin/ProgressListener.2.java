package RenvaLin;

public interface ProgressListener {
    void onProgress(int progress);
}
