package RenvaLin;

/** The columns of a Record, each with its length and type code. (ColumnList lists the parts of a statement.) */
class ColumnList2 extends BaseList {
    /** A column: its length and its type code. */
    static class Column {
        int length;
        long typeCode;

        Column(int length, long typeCode) {
            this.length = length;
            this.typeCode = typeCode;
        }
    }

    public Column get(int index) {
        return (Column) items.get(index);
    }
}
