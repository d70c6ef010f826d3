/*
 * Resolves sheets and names in one workbook file, parsing its parts once and reusing them for
 * every later reader of the same path. resolve builds a new XlsxSheetReader on each call, seeds it
 * from the cached parts when they exist, and then refreshes the cache from it. It applies the
 * request's settings and dimension before passing the reader to helper. resolveName loads the
 * parts itself if they are not cached yet, then looks the name up among the defined names and
 * after that in each table index.
 */
package RenvaLin;

import java.util.Hashtable;

/**
 * A sheet resolver implementation that caches the QueryParts object from first
 * read.
 */
final class CachedSheetResolver extends BaseResolver {
    private final String path;
    /**
     * Null until the first resolve or resolveName call; after that it is shared by all later calls
     * and is never cleared here.
     */
    private QueryParts queryParts;
    private boolean trimWhitespace;

    /**
     * Creates a CachedSheetResolver instance.
     *
     * @param path Path of the workbook to read.
     * @param trimWhitespace Boolean to indicate whether whitespace should be trimmed from cell
     *            values.
     */
    public CachedSheetResolver(String path, boolean trimWhitespace) throws Exception {
        this.path = path;
        this.queryParts = null;
        this.trimWhitespace = trimWhitespace;
    }

    @Override
    public ResolvedSheet resolve(String name, ResolveRequest request) throws Exception {
        XlsxSheetReader parser;
        if (queryParts == null) {
            parser = new XlsxSheetReader(path, this.trimWhitespace);
        } else {
            parser = new XlsxSheetReader(path, queryParts, this.trimWhitespace);
        }
        // The reader built from the cached parts fills the cache again, so whichever method runs
        // next sees the parts this reader holds.
        queryParts = parser.getQueryParts();
        parser.setSettings(request.settings);
        parser.setDimensionRef(request.dimensionRef);
        return helper.resolve(parser, name, request);
    }

    @Override
    public String resolveName(String name) throws Exception {
        WorkbookParser workbook;
        TableIndex[] tables;
        if (this.queryParts == null) {
            XlsxSheetReader parser = null;
            try {
                parser = new XlsxSheetReader(path, this.trimWhitespace);
                queryParts = parser.getQueryParts();
                workbook = queryParts.workbook;
                tables = queryParts.tables;
            } finally {
                // The reader is closed even when parsing throws, and in that case queryParts stays
                // null; tables may also stay null.
                if (parser != null) parser.close();
            }
        } else {
            workbook = queryParts.workbook;
            tables = queryParts.tables;
        }

        String referName = workbook.lookupDefinedName(name);
        // A defined name takes priority, and with no table list the lookup ends here; for example
        // an undefined name with tables == null returns null.
        if (referName != null || tables == null) return referName;

        // Tables are searched in order and the first index whose entries contain the name wins.
        for (int i = 0; i < tables.length; i++) {
            Hashtable<String, String> entries = tables[i].getEntries();
            if (entries.containsKey(name)) {
                return entries.get(name);
            }
        }

        // Only reached when nothing matched, so the result is null.
        return referName;
    }

    public String getPath() {
        return path;
    }
}
