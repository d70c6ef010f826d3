/*
 * Comparator of SortEntry values that declares nothing beyond Comparator.
 */
package RenvaLin;

import java.util.Comparator;

interface SortEntryComparator extends Comparator<SortEntry> {
}
