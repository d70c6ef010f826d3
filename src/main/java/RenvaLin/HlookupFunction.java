package RenvaLin;

/**
 * HLOOKUP(value, table, row_index, [range_lookup]): VLOOKUP searching the first row of
 * the table and returning from row row_index (VLookupFunction does both by the name).
 */
class HlookupFunction extends VLookupFunction {
    @Override
    public String getName() {
        return "HLOOKUP";
    }
}
