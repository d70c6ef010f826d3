package RenvaLin;

public interface ByteSink2 {
    void write(int level, String message);

    void write(long offset, int start, int count, boolean[] flags);

    void write(String message);
}
