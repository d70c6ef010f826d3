package RenvaLin;

import java.util.Comparator;

/**
 * Orders the items of an ItemList; items it ranks equal are kept once.
 */
public interface ItemComparator extends Comparator<ListItem> {
}
