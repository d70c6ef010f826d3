/*
 * Bundles several BufferList counters and a StringList of flags with an initialized marker. reset
 * empties the lists it names and clears the marker, and the constructor runs reset so a new holder
 * starts uninitialized.
 */
package RenvaLin;

class CounterHolder extends Base {
    public BufferList rowCounts = new BufferList();
    public BufferList colCounts = new BufferList();
    public BufferList cellCounts = new BufferList();
    public BufferList styleCounts = new BufferList();
    public BufferList formulaCounts = new BufferList();
    public BufferList linkCounts = new BufferList();
    public BufferList imageCounts = new BufferList();
    public BufferList tableCounts = new BufferList();
    public BufferList chartCounts = new BufferList();
    public StringList flags = new StringList();
    /**
     * Set to false by reset, and nothing in this class sets it true, so callers own that change.
     */
    public boolean initialized;

    public CounterHolder() {
        this.reset();
    }

    @Override
    public void reset() {
        this.rowCounts.clear();
        this.colCounts.clear();
        this.cellCounts.clear();
        this.styleCounts.clear();
        this.formulaCounts.clear();
        this.linkCounts.clear();
        this.imageCounts.clear();
        this.tableCounts.clear();
        this.flags.clear();
        this.initialized = false;
    }
}
