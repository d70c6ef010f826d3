package RenvaLin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * An open .xlsx package and the readers of its parts. open(path) opens the package file,
 * read(stream) reads a package from a stream; the new*Reader methods make the handlers of the
 * parts, which share the package and the lock. getSession() gives the package itself.
 */
class ExcelWriterSession {
    private final Object lock;
    private ZipInput session;

    public ExcelWriterSession(Object lock) {
        this.lock = lock == null ? new Object() : lock;
    }

    /** Opens the package file at path. */
    public void open(String path) {
        synchronized (lock) {
            close();
            ZipInput zip = new ZipInput();
            try {
                zip.open(path);
            } catch (IOException ex) {
                throw new CompressionException(ex, 0, "Cannot open the Excel file [" + path + "]: " + StringUtil.getMessage(ex));
            }
            session = zip;
        }
    }

    /** Reads the package from the stream. */
    public void read(InputStream stream) {
        synchronized (lock) {
            close();
            ZipInput zip = new ZipInput();
            try {
                zip.open(stream);
            } catch (IOException ex) {
                throw new CompressionException(ex, 0, "Cannot read the Excel file: " + StringUtil.getMessage(ex));
            }
            session = zip;
        }
    }

    public void close() {
        synchronized (lock) {
            if (session != null) session.close();
            session = null;
        }
    }

    /** The open package. */
    public ZipInput getSession() {
        return session;
    }

    /** The reader of xl/workbook.xml. */
    public WorkbookParser newWorkbookReader() {
        return new WorkbookParser(newContext(), lock);
    }

    /** The reader of the workbook relationships, xl/_rels/workbook.xml.rels. */
    public SheetRels newWorkbookRelsReader() {
        return new SheetRels(newContext(), lock, "xl/_rels/workbook.xml.rels");
    }

    /** The reader of the relationships of worksheet N, xl/worksheets/_rels/sheetN.xml.rels. */
    public SheetRels newSheetRelsReader(String sheetNumber) {
        return new SheetRels(newContext(), lock, "xl/worksheets/_rels/sheet" + sheetNumber + ".xml.rels");
    }

    /** The reader of the table parts of a worksheet. */
    public TableIndex newTablePartsReader(String sheetName, ArrayList<String> tablePaths) {
        return new TableIndex(newContext(), lock, sheetName, tablePaths);
    }

    /** The reader of xl/styles.xml. */
    public StylesParser newStylesReader() {
        return new StylesParser(newContext(), lock);
    }

    /** The reader of xl/sharedStrings.xml. */
    public SharedStringsHandler newSharedStringsReader() {
        return new SharedStringsHandler(newContext(), lock);
    }

    /** The reader of a worksheet part, opened: each hasNext() passes the next chunk's cells to the writer. */
    public SheetXmlHandler newWorksheetReader(String sheetPath, SheetWriter writer) {
        SheetXmlHandler handler = new SheetXmlHandler(newContext(), lock, writer);
        if (!session.contains(sheetPath)) {
            throw new CompressionException("The worksheet part does not exist in the package: " + sheetPath);
        }
        handler.open(sheetPath);
        return handler;
    }

    private PackageContext newContext() {
        if (session == null) {
            throw new CompressionException("The Excel file is not open.");
        }
        return new PackageContext(session);
    }
}
