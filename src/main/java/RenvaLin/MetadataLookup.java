/*
 * Contract for keyed lookups of value lists or single values, key enumeration and a label.
 */
package RenvaLin;

import java.util.Vector;

public interface MetadataLookup {
    Vector lookupList(String key) throws ProviderException;
    String lookupValue(String key, String option) throws ProviderException;
    String[] listKeys();
    String getLabel();
}
