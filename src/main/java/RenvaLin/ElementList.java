package RenvaLin;

/** List of elements. */
class ElementList extends BaseList
   {
   /** Return the element at the given index. */
   public Element getItem(int index)
      {
      // Throws ClassCastException if the item at this index is not an Element.
      return (Element)items.get(index);
      }
   }
