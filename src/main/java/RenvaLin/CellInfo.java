package RenvaLin;

/**
 * A header cell of a table: its position, the field name it gives, its address name (column letter or
 * row name) and the type of the field.
 */
public class CellInfo {
    public int row;
    public int column;
    public String name;
    public String address;
    public String type;
}
