package RenvaLin;

/**
 * A column of a sheet's table: its field name (the header text, or "" without headers), its
 * address name (column letter, or row name in horizontal tables), its index in the sheet and the
 * name of its data type.
 */
class SheetColumn {
    public String name;
    public String internalName;
    public int index;
    public String dataType;
}
