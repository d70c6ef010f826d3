/*
 * Pairs a fixed index given at construction with a settable flag that starts false.
 */
package RenvaLin;

class IndexedFlag{
  int index;
  boolean flag = false;
  IndexedFlag (int indx){
    index = indx;
  }
  public int getIndex() {
    return index;
  }
  public boolean isFlag() {
    return flag;
  }
  public void setFlag(boolean flag) {
    this.flag = flag;
  }
}
