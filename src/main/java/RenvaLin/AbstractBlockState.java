package RenvaLin;

/**
 * Parent class for the block-oriented node states.
 */
public abstract class AbstractBlockState extends Node {

    /**
     * The head block.
     */
    protected Expression2 headBlock;

    /**
     * The current block.
     */
    protected Expression2 currentBlock;

    /**
     * Cloned along with the head and current blocks in copyFrom.
     */
    protected Expression2 tailBlock;

    /**
     * Data status flag.
     */
    protected boolean dirty = false;

    /**
     * copyFrom shares this object with the source rather than cloning it.
     */
    protected CursorState cursor;

    /**
     * copyFrom leaves these two fields untouched, unlike the ones above.
     */
    protected Expression2 lastBlock;
    protected ConnectionPair options;

    protected AbstractBlockState(NodeContext info) {
        super(info);
    }

    /**
     * Gets the records.
     */
    public abstract ColumnList<BlockRecord> getRecords();

    /**
     * Sets the records.
     */
    public abstract void setRecords(ColumnList<BlockRecord> recs);

    /**
     * Indicates whether this is a batched state; false by default.
     */
    public boolean isBatched() {
        return false;
    }

    /**
     * Does nothing by default.
     */
    public void setEnabled(boolean value) {
    }

    /**
     * Gets batched rows; an empty list by default.
     */
    public ColumnList<JoinSpec> getBatchRows() {
        // A new list on each call, so a caller may add to it without changing this state.
        return new ColumnList<JoinSpec>();
    }

    /**
     * Gets the block list; an empty list by default.
     */
    public ColumnList<Expression2> getBlockList() {
        return new ColumnList<Expression2>();
    }

    /**
     * Indicates whether the underlying data is ordered; the default value is
     * FALSE.
     */
    public boolean isSorted() {
        return false;
    }

    //-------------------------------------------------------------------------
    //  Properties.
    //-------------------------------------------------------------------------

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setCurrentBlock(Expression2 currentBlock) {
        this.currentBlock = currentBlock;
    }

    public Expression2 getCurrentBlock() {
        return currentBlock;
    }

    public void setHeadBlock(Expression2 headBlock) {
        this.headBlock = headBlock;
    }

    public Expression2 getHeadBlock() {
        return headBlock;
    }

    public void setLastBlock(Expression2 lastBlock) {
        this.lastBlock = lastBlock;
    }

    public Expression2 getLastBlock() {
        return lastBlock;
    }

    /**
     * Index of the current block's record; -1 if unknown.
     */
    public int getCurrentIndex() {
        // -1 also goes to getIndex as its fallback. Any exception, such as one from a null record,
        // yields -1 too.
        int error = -1;
        try {
            if (null == currentBlock)
                return error;

            return currentBlock.getRecord().getIndex(error);
        } catch (Exception ignore) {
            return error;
        }
    }

    /**
     * Index of the head block's record; -1 if unknown.
     */
    public int getHeadIndex() {
        int error = -1;
        try {
            if (null == headBlock)
                return error;

            return headBlock.getRecord().getIndex(error);
        } catch (Exception ignore) {
            return error;
        }
    }

    public CursorState getCursor() {
        return cursor;
    }

    public void setCursor(CursorState v) {
        cursor = v;
    }

    public boolean isNameValid() {
        String name = getName();
        return NameResolver2.isValid(name);
    }


    //-------------------------------------------------------------------------
    // Helper methods.
    //-------------------------------------------------------------------------

    public void setOptions(ConnectionPair options) {
        this.options = options;
    }

    public ConnectionPair getOptions() {
        return options;
    }


    /**
     * The ORDER BY items, or null without ORDER BY.
     */
    protected ColumnList orderBy;

    /**
     * LIMIT and OFFSET; -1 when the statement has none.
     */
    protected int limit = -1;
    protected int offset = -1;

    public ColumnList getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(ColumnList orderBy) {
        this.orderBy = orderBy;
    }

    /** Adds the expressions of the ORDER BY items to the list. */
    protected void addOrderExpressions(java.util.List<? super Expression2> out) {
        // Without ORDER BY the list is left unchanged.
        if (orderBy != null) {
            // The list is raw, so it may hold any element; items that are not OrderItem are
            // skipped.
            for (Object item : orderBy) {
                if (item instanceof OrderItem) {
                    out.add(((OrderItem) item).getExpression());
                }
            }
        }
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }


    //-------------------------------------------------------------------------
    //	Clone
    //-------------------------------------------------------------------------

    @Override
    protected void copyFrom(Node source) {
        super.copyFrom(source);
        // Throws ClassCastException if the source is not an AbstractBlockState.
        AbstractBlockState state = (AbstractBlockState) source;

        // Each block is cloned so the copy gets its own. The cursor and orderBy below share the
        // source's objects.
        headBlock = state.headBlock == null ? null : (Expression2) state.headBlock
                .clone();
        currentBlock = state.currentBlock == null ? null : (Expression2) state.currentBlock
                .clone();
        tailBlock = state.tailBlock == null ? null : (Expression2) state.tailBlock
                .clone();
        dirty = state.dirty;
        cursor = state.cursor;
        orderBy = state.orderBy;
        limit = state.limit;
        offset = state.offset;
    }

    /** The joins that hang on the table of the statement, in order. */
    public ColumnList<JoinSpec> getJoins() {
        ColumnList<JoinSpec> joins = new ColumnList<JoinSpec>();
        // A join's table may carry a join of its own, so the walk follows the chain to the first
        // table without one. Without a table the list is empty.
        for (QualifiedName n = tableName; n != null && n.hasJoin(); n = n.getJoin().getTable()) {
            joins.add(n.getJoin());
        }
        return joins;
    }

    /** Gives the table the statement reads or writes to the collector. */
    public void collectTables(SqlTableCollector collector) throws Exception {
        // Without a table nothing is collected.
        if (tableName != null) {
            tableName.collectTables(collector);
        }
    }
}
