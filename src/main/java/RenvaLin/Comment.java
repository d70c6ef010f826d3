package RenvaLin;

import java.util.Vector;

/**
 * A cell comment of a sheet (&lt;comment&gt; of the comments part) with its text runs, and the note shape
 * of the vml drawing that shows it.
 */
public class Comment {
    private int authorId = 0;
    private String authorLabel = "";
    private int row = 0;
    private int column = 0;
    private String shapeId = "";
    private TextRun authorRun = null;
    private Vector runs = new Vector();
    private String commentProperties = "";
    private VmlNoteHandler.VmlShape shape = null;

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getAuthorLabel() {
        return authorLabel;
    }

    public void setAuthorLabel(String authorLabel) {
        this.authorLabel = authorLabel;
    }

    /** Sets the cell of the comment from its reference ("B3"). */
    public void setRef(String ref) {
        CellRange range = CellRange.parse(ref);
        row = Math.max(range.firstRow, 0);
        column = Math.max(range.firstColumn, 0);
    }

    public String getRef() {
        return CellRange.cellName(row, column);
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public void setCommentProperties(String xml) {
        this.commentProperties = xml;
    }

    public void setShape(VmlNoteHandler.VmlShape shape) {
        this.shape = shape;
    }

    public VmlNoteHandler.VmlShape getShape() {
        return shape;
    }

    public void setAuthorRun(TextRun run) {
        this.authorRun = run;
    }

    public void addRun(TextRun run) {
        runs.add(run);
    }

    public int getRunCount() {
        return runs.size();
    }

    /** The text of the comment without the author label. */
    public String getText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < runs.size(); i++)
            sb.append(((TextRun) runs.get(i)).text);
        return ExcelUtils.unescapeXml(sb.toString());
    }

    /** The text as it is shown: the author label followed by the text. */
    public String getPlainText() {
        return (authorRun == null ? "" : ExcelUtils.unescapeXml(authorRun.text)) + getText();
    }

    /** Moves the comment when rows are inserted (count &gt; 0) or deleted (count &lt; 0) at startRow. */
    public void shiftRows(int startRow, int count) {
        if (row >= startRow)
            row += count;
        if (shape != null) {
            shape.shiftRow(startRow, count);
            if (shape.getRow() >= 0)
                shape.setRow(row);
        }
    }

    public void shiftColumns(int startColumn, int count) {
        if (column >= startColumn)
            column += count;
        if (shape != null) {
            shape.shiftColumn(startColumn, count);
            if (shape.getColumn() >= 0)
                shape.setColumn(column);
        }
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();
        sb.append("<comment ref=\"").append(getRef()).append("\" authorId=\"").append(authorId).append("\"");
        if (!StringUtil.isEmpty(shapeId))
            sb.append(" shapeId=\"").append(shapeId).append("\"");
        sb.append("><text>");
        if (authorRun != null)
            sb.append(authorRun.toXml());
        for (int i = 0; i < runs.size(); i++)
            sb.append(((TextRun) runs.get(i)).toXml());
        sb.append("</text>");
        if (!StringUtil.isEmpty(commentProperties))
            sb.append(commentProperties);
        sb.append("</comment>");
        return sb.toString();
    }
}
