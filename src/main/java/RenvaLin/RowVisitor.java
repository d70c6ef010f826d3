package RenvaLin;

/** Visits the rows of a column listing, one call a row (RowCounter counts them). */
interface RowVisitor {
    void visit(int rowNum, String name, int type, String table, String col, String def, String method, int arg1,
            int arg2, int arg3);
}
