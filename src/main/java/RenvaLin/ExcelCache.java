package RenvaLin;

import java.util.Hashtable;

/**
 * The WorkbookReaders kept open for the connections (by their "_userconnection" id), so that the
 * parts of a workbook are parsed once per connection. A reader opened without a connection id is
 * not kept.
 */
class ExcelCache {
    private final Hashtable<String, WorkbookReader> readers = new Hashtable<String, WorkbookReader>();
    private final Hashtable<String, String> stamps = new Hashtable<String, String>();

    /** When and how long the file was when a reader was opened on it: a reader of a file written since is stale. */
    private static String stamp(String file) {
        java.io.File f = new java.io.File(file);
        return f.lastModified() + ":" + f.length();
    }

    /** The reader of the file for the connection: the kept one if it reads the same file, unchanged since. */
    public WorkbookReader open(String connectionId, boolean oleDbCompatible, String file) throws Exception {
        if (StringUtil.isEmpty(file)) {
            throw new ProviderException("ExcelException", "You must specify an Excel file.");
        }
        if (!new java.io.File(file).isFile()) {
            throw new ProviderException("ExcelException", "The Excel file does not exist: " + file);
        }
        if (StringUtil.isEmpty(connectionId)) {
            return new WorkbookReader(file, oleDbCompatible);
        }
        synchronized (readers) {
            WorkbookReader reader = readers.get(connectionId);
            if (reader != null && file.equals(reader.getFileName()) && stamp(file).equals(stamps.get(connectionId))) {
                return reader;
            }
            if (reader != null) reader.close();
            reader = new WorkbookReader(file, oleDbCompatible);
            readers.put(connectionId, reader);
            stamps.put(connectionId, stamp(file));
            return reader;
        }
    }

    /** The reader kept for the connection, or one opened on the operation's file (or MetadataFile). */
    public WorkbookReader getReader(String connectionId, Connection2 context) throws Exception {
        if (!StringUtil.isEmpty(connectionId)) {
            WorkbookReader reader = readers.get(connectionId);
            if (reader != null) return reader;
        }
        ConnectionBase connection = (ConnectionBase) context.getAttribute("connection");
        boolean oleDb = connection != null && StringUtil.toBoolean(connection.get("EnableOleDbCompatibility"), false);
        String file = context.getProperty("file");
        if (StringUtil.isEmpty(file)) file = context.getProperty("MetadataFile");
        return open(connectionId, oleDb, file);
    }

    /** Closes and forgets the reader of the connection. */
    public void release(String connectionId) {
        if (StringUtil.isEmpty(connectionId)) return;
        WorkbookReader reader = readers.remove(connectionId);
        stamps.remove(connectionId);
        if (reader != null) reader.close();
    }
}
