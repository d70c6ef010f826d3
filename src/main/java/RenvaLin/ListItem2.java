package RenvaLin;

/** An entry of an index (ItemList2): the id of an item and the offset it is found at. */
class ListItem2 {
  int id;
  int offset;

  ListItem2(int id, int offset) {
    this.id = id;
    this.offset = offset;
  }
}
