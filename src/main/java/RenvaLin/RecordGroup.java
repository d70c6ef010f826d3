/*
 * Decodes a tag-49 record holding a run of child records, each made by the subclass's createChild.
 * parse may be called again as more input arrives: a child left undecoded is resumed on the next
 * call instead of being replaced. advance adds each child's length to consumed and sets decoded
 * when a zero-terminated group meets two zero bytes or a definite-length group has consumed
 * maxLength bytes.
 */
package RenvaLin;

import java.util.Vector;

abstract class RecordGroup extends AbstractRecord {
  Vector children = new Vector();
  private int consumed = 0;
  
  public RecordGroup() {
    super();
    this.tag = 49;
  }
  
  public void addChild(AbstractRecord rec) {
    this.children.add(rec);
  }
  
  public int childCount() {
    return this.children.size();
  }
  
  public AbstractRecord childAt(int index) {
    return (AbstractRecord)this.children.get(index);
  }
  
  @Override
  protected int parse(byte[] buffer, int offset) {
    // A definite-length group of length 0 has no children, so the loop is skipped.
    if (!this.zeroTerminated && this.maxLength == 0) this.decoded = true; // an empty SET OF
    while (!this.decoded) {
      int count = this.children.size();
      AbstractRecord child;
      // Start a new child when none exist or the last one finished; otherwise resume the partial
      // one.
      if (count <= 0 || ((AbstractRecord)this.children.get(count - 1)).decoded) {
        child = createChild();
        this.children.add(child);
      } else {
        child = (AbstractRecord)this.children.get(count - 1);
      }
      child.setStarted(false);
      int current = child.decode(buffer, offset);
      if (!child.decoded) return current; 
      child.close();
      // current minus offset is the child's encoded size: a child from 10 to 17 adds 7 to
      // consumed.
      offset = advance(current - offset, buffer, current);
    } 
    return offset;
  }
  
  protected abstract AbstractRecord createChild();
  
  protected int advance(int length, byte[] buffer, int current) {
    this.consumed += length;
    if (this.zeroTerminated) {
      // Both terminator bytes must be in the buffer; with only one byte left the end is not
      // detected here.
      if (buffer.length > current + 1 && peekByte(buffer, current) == 0 && peekByte(buffer, current + 1) == 0) {
        this.decoded = true;
        current += 2;
      } 
    } else if (this.consumed >= this.maxLength) {
      this.decoded = true;
    } 
    return current;
  }
}
