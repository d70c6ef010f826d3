/*
 * Holds the cell comments of one worksheet. It fills them by parsing a comments XML part element
 * by element and writes them back out as comments XML and as concatenated VML shape XML. Parsing
 * tracks a state value: 1 inside authors, 2 inside commentList, 3 inside extLst and 4 inside a
 * run, and most elements act only in the state they expect. Comments are keyed by a long packed
 * from row and column, so the row and column insert and delete methods rebuild the map with fresh
 * keys after shifting each comment. The authors list must be read before the comment list, because
 * each comment looks up its author by index.
 */
package RenvaLin;

import java.util.Iterator;
import java.util.Vector;

public class CommentsHandler extends XmlHandler
{
  /**
   * Holds author names in document order; a comment's authorId is an index into this list.
   */
  private Vector authors;
  private KeyedMap<Long, Comment> comments;
  private int state = 0;
  private Comment currentComment;
  private TextRun currentRun;
  /**
   * Holds the raw extLst XML captured during parsing, which is re-emitted unchanged at the end of
   * the comments element.
   */
  private String extensionXml;
  private String defaultAuthor = "sampleauthor";
  private Worksheet owner;

  public CommentsHandler(Worksheet owner)
  {
    this.owner = owner;
    this.state = 0;
    this.authors = new Vector();
    this.comments = new KeyedMap();
  }

  public void clear() {
    this.state = 0;
    this.authors.clear();
    this.comments.clear();
    this.currentComment = null;
    this.extensionXml = null;
  }

  public int getCount() {
    return this.comments.size();
  }

  public boolean containsComment(long key) {
    return this.comments.containsKey(Long.valueOf(key));
  }

  public void removeComment(long key) {
    if (this.comments.containsKey(Long.valueOf(key)))
      this.comments.remove(Long.valueOf(key));
  }

  public String getCommentText(long key)
  {
    if (this.comments.containsKey(Long.valueOf(key))) {
      return (this.comments.get(Long.valueOf(key))).getText();
    }
    return "";
  }

  /**
   * Only attaches a VML shape to an existing comment; a shape for a cell with no comment is
   * dropped.
   */
  public void addRun(long cellIndex, VmlNoteHandler.VmlShape shape) {
    if (this.comments.containsKey(Long.valueOf(cellIndex))) {
      Comment comment = this.comments.get(Long.valueOf(cellIndex));
      comment.setShape(shape);
    }
  }

  public String buildCommentsXml()
  {
    StringBuffer sb = new StringBuffer();
    // An empty map yields an empty string rather than an empty comments element.
    if (this.comments.size() > 0) {
      sb.append("<comments xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");

      sb.append("<authors>");
      for (int i = 0; i < this.authors.size(); i++)
        sb.append(ExcelUtils.formatMessage("<author>{0}</author>", new String[] { this.authors.get(i).toString() }));
      sb.append("</authors>");

      sb.append("<commentList>");
      Iterator iterator = this.comments.values().iterator();
      while (iterator.hasNext()) {
        Comment comment = (Comment)iterator.next();
        sb.append(comment.toXml());
      }
      sb.append("</commentList>");

      if (!(StringUtil.isEmpty(this.extensionXml)))
        sb.append(this.extensionXml);
      sb.append("</comments>");
    }

    return sb.toString();
  }

  public String getPlainText() {
    StringBuffer text = new StringBuffer();
    Iterator iterator = this.comments.values().iterator();
    while (iterator.hasNext()) {
      Comment comment = (Comment)iterator.next();
      text.append(comment.getPlainText());
    }
    return text.toString();
  }

  public String getNotesXml() {
    StringBuffer sb = new StringBuffer();
    Iterator iterator = this.comments.values().iterator();
    while (iterator.hasNext()) {
      Comment comment = (Comment)iterator.next();
      if (comment.getShape() != null)
        sb.append(comment.getShape().toXml());
    }
    return sb.toString();
  }

  public void insertRows(int startRow, int count) {
    // A new map is built because each key depends on the comment's row, which shifting changes.
    if ((count <= 0) || (this.comments.size() <= 0)) return;
    KeyedMap newComments = new KeyedMap();
    Comment comment = null;

    Iterator iterator = this.comments.values().iterator();
    while (iterator.hasNext()) {
      comment = (Comment)iterator.next();
      comment.shiftRows(startRow, count);
      newComments.put(Long.valueOf(ExcelUtils.packIntPair(comment.getRow(), comment.getColumn())), comment);
    }
    this.comments = newComments;
  }

  public void deleteRows(int startRow, int count) {
    if ((count <= 0) || (this.comments.size() <= 0)) return;
    KeyedMap newComments = new KeyedMap();
    Comment comment = null;

    Iterator iterator = this.comments.values().iterator();
    while (iterator.hasNext()) {
      comment = (Comment)iterator.next();
      int row = comment.getRow();
      // comments inside the deleted range are dropped
      if ((row < startRow) || (row >= startRow + count)) {
        // Kept comments go through the same shiftRows call as inserts, with a negative count.
        comment.shiftRows(startRow, -count);
        newComments.put(Long.valueOf(ExcelUtils.packIntPair(comment.getRow(), comment.getColumn())), comment);
      }
    }
    this.comments = newComments;
  }

  public void insertColumns(int startColumn, int count) {
    if ((count <= 0) || (this.comments.size() <= 0)) return;
    KeyedMap newComments = new KeyedMap();
    Comment comment = null;

    Iterator iterator = this.comments.values().iterator();
    while (iterator.hasNext()) {
      comment = (Comment)iterator.next();
      comment.shiftColumns(startColumn, count);
      newComments.put(Long.valueOf(ExcelUtils.packIntPair(comment.getRow(), comment.getColumn())), comment);
    }
    this.comments = newComments;
  }

  public void deleteColumns(int startColumn, int count) {
    if ((count <= 0) || (this.comments.size() <= 0)) return;
    KeyedMap newComments = new KeyedMap();
    Comment comment = null;

    Iterator iterator = this.comments.values().iterator();
    while (iterator.hasNext()) {
      comment = (Comment)iterator.next();
      int col = comment.getColumn();
      // Applies the same range test as deleteRows to columns: with startColumn 3 and count 2,
      // comments in columns 3 and 4 are dropped and column 5 is kept and shifted.
      if ((col < startColumn) || (col >= startColumn + count)) {
        comment.shiftColumns(startColumn, -count);
        newComments.put(Long.valueOf(ExcelUtils.packIntPair(comment.getRow(), comment.getColumn())), comment);
      }
    }
    this.comments = newComments;
  }

  @Override
  protected void startElement(String uri, String localName, String qName, boolean isEmpty)
  {
    if (localName.equals("authors")) {
      this.state = 1;
    } else if (localName.equals("commentList")) {
      this.state = 2;
    } else if (localName.equals("extLst")) {
      this.state = 3;
      // Capture starts here and is read back with getCapturedXml when extLst closes.
      startCapture();
    } else if ((localName.equals("comment")) && (this.state == 2)) {
      this.currentComment = new Comment();
      try {
        // A missing authorId becomes 0 through the default passed to toInt, and any parse failure
        // is rethrown as ExcelException.
        this.currentComment.setAuthorId(StringUtil.toInt(getAttribute("authorId"), 0));
      } catch (Exception ex) {
        throw new ExcelException(ex);
      }
      this.currentComment.setRef(getAttribute("ref"));
      this.currentComment.setShapeId(getAttribute("shapeId"));
      // The label is the author name plus a colon and is later compared with the first run's text.
      // An authorId past the end of the authors list makes Vector.get throw here.
      this.currentComment.setAuthorLabel(this.authors.get(this.currentComment.getAuthorId()) + ":");
    } else if ((localName.equals("r")) && (this.state == 2)) {
      // State 4 routes the following t and rPr elements to currentRun.
      this.state = 4;
      this.currentRun = new TextRun();
    } else if ((localName.equals("rPr")) && (this.state == 4)) {
      startCapture();
    } else if ((localName.equals("commentPr")) && (this.state == 2))
      startCapture();
  }

  @Override
  protected void endElement(String uri, String localName, String qName, boolean hasChars)
  {
    if (localName.equals("authors")) {
      this.state = 0;
    } else if (localName.equals("commentList")) {
      this.state = 0;
    } else if (localName.equals("extLst")) {
      this.extensionXml = getCapturedXml();
      this.state = 0;
    } else if ((localName.equals("author")) && (this.state == 1)) {
      this.authors.add(getText());
    } else if ((localName.equals("comment")) && (this.state == 2)) {
      // The key packs row and column the same way as the lookup and shift methods, so later calls
      // with the same packed value find this comment.
      long key = ExcelUtils.packIntPair(this.currentComment.getRow(), this.currentComment.getColumn());
      this.comments.put(Long.valueOf(key), this.currentComment);
      // Each commented cell is reported to the owning worksheet so that it receives a default
      // style.
      this.owner.applyDefaultStyle(this.currentComment.getRow(), this.currentComment.getColumn());
    } else if ((localName.equals("commentPr")) && (this.state == 2))
      this.currentComment.setCommentProperties(getCapturedXml());
    else if ((localName.equals("r")) && (this.state == 4))
    {
      // a leading run holding only the author label is kept apart from the text runs
      if ((this.currentComment.getRunCount() <= 0) && (this.currentComment.getAuthorLabel().equals(this.currentRun.text)))
        this.currentComment.setAuthorRun(this.currentRun);
      else {
        this.currentComment.addRun(this.currentRun);
      }
      // Returning to state 2 lets the next run or comment in the list be recognised.
      this.state = 2;
    } else if ((localName.equals("t")) && (this.state == 4)) {
      this.currentRun.text = getText();
    } else if ((localName.equals("rPr")) && (this.state == 4))
      this.currentRun.properties = getCapturedXml();
  }
}
