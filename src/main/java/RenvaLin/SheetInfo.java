package RenvaLin;

/**
 * A worksheet of a workbook: its sheetId, name, relationship id and whether it is hidden.
 */
class SheetInfo {
    public int id;
    public String name;
    public String relId;
    public boolean hidden;
}
