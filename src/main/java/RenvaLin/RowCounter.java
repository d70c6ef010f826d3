package RenvaLin;

/**
 * A RowCounter is an implementation of the <code>RowVisitor</code> interface for counting the
 * visited rows.
 */
class RowCounter implements RowVisitor {

    /**
     * One instance accumulates every visit for its whole life. It is never reset.
     */
    private int count = 0;

    /**
     * Default constructor.
     */
    public RowCounter() {
    }

    /**
     * Visits a row and counts it.
     *
     * @param rowNum <code>int</code>
     * @param name   <code>java.lang.String</code>
     * @param type   <code>int</code>
     * @param table  <code>java.lang.String</code>
     * @param col    <code>java.lang.String</code>
     * @param def    <code>java.lang.String</code>
     * @param method <code>java.lang.String</code>
     * @param arg1   <code>int</code>
     * @param arg2   <code>int</code>
     * @param arg3   <code>int</code>
     */
    @Override
    public void visit(int rowNum, String name, int type, String table,
                      String col, String def, String method, int arg1, int arg2,
                      int arg3) {
        // Every call counts, whatever the arguments. Past Integer.MAX_VALUE the count wraps to
        // negative.
        count++;
    }

    /**
     * Returns the row count.
     *
     * @return <code>int</code>
     */
    public int getCount() {
        return count;
    }
}
