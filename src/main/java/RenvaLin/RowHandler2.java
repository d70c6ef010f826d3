package RenvaLin;

/** Handles each row a CustomDataParser reads: its line number and the name of its result set. */
public interface RowHandler2 {
    void handleRow(int line, String tablePrefix) throws Exception;
}
