/*
 * A list of items that can be filtered by a selector and resolved by merging its combinable items.
 * resolve splits items by kind, sorts and de-duplicates the combinable ones, folds each into its
 * predecessor through combineWith, and returns the non-combinable items followed by the merge
 * results.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

class ItemList extends ArrayList<ListItem> {

    public ItemList filter(Selector selector) {
        // Stays null when nothing matches, so callers get null rather than an empty list.
        ItemList vec2 = null;
        for (ListItem item : this) {
            if (item.matches(selector)) {
                if (vec2 == null) {
                    vec2 = new ItemList();
                }
                vec2.add(item);
            }
        }
        return vec2;
    }

    // Sorts by the comparator; items it ranks as equal are kept only once.
    private void sortBy(ItemComparator comparator) {
        if (size() < 2) {
            return;
        }
        TreeMap map = new TreeMap(comparator);
        for (ListItem item : this) {
            map.put(item, item);
        }
        clear();
        Collection<ListItem> c2 = map.values();
        for (ListItem item : c2) {
            this.add(item);
        }
    }

    public ItemList resolve(ResolveContext context, ResolveScope scope, ResolveSettings settings) throws Exception {
        ListItem item;
        ItemList vec = null;
        ItemList vec2 = null;
        if (scope != null) {
            context.setScope(scope);
        }
        for (ListItem item2 : this) {
            if (item2.getKind().isCombinable()) {
                if (vec2 == null) {
                    vec2 = new ItemList();
                }
                vec2.add(item2);
                continue;
            }
            if (vec == null) {
                vec = new ItemList();
            }
            vec.add(item2);
        }
        // With fewer than two combinable items nothing is merged, and the same list instance is
        // returned.
        if (vec2 == null || vec2.size() < 2) {
            return this;
        }
        if (vec == null) {
            vec = new ItemList();
        }
        vec2.sortBy(settings.getComparator());
        if (vec2.size() < 2) {
            for (ListItem item2 : vec2) {
                vec.add(item2);
            }
            return vec;
        }
        // Example: sorted [A, B, C]; B with A gives [AB], then C with AB gives [ABC], so the set
        // holds AB and ABC. The first item is kept only if a result returns it, and a result with
        // more than one item makes the current item the next predecessor.
        HashSet hashSet = new HashSet();
        ListItem previous = vec2.get(0);
        for (int i2 = 1; i2 < vec2.size(); ++i2) {
            ListItem c2 = vec2.get(i2);
            ListItem[] resultArray = c2.combineWith(previous, context.getState(), settings);
            // A null result aborts the whole resolve with null; an empty result yields an empty
            // list, dropping the non-combinable items too.
            if (resultArray == null) {
                return null;
            }
            if (resultArray.length == 0) {
                vec.clear();
                return vec;
            }
            for (ListItem result : resultArray) {
                previous = result;
                hashSet.add(result);
            }
            if (resultArray.length <= 1) continue;
            previous = c2;
        }
        // Results are appended in HashSet order, not sorted order.
        Iterator it2 = hashSet.iterator();
        while (it2.hasNext()) {
            item = (ListItem) it2.next();
            vec.add(item);
        }
        return vec;
    }
}
