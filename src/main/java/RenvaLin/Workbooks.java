package RenvaLin;

import java.util.Hashtable;

/**
 * Opens workbooks and keeps those opened under a handle, so that the operations of one connection share
 * one open workbook: OpenFileAction opens it with a new handle, later operations pass the handle and get
 * the same workbook, and closing the connection closes it.
 */
public class Workbooks {
    private static final Hashtable<String, Workbook> open = new Hashtable<String, Workbook>();

    /**
     * The workbook of the options: the one kept under options.handle, else a new one for
     * options.fileName or options.stream, kept under options.handle when a handle is given.
     * create makes load start an empty workbook when the file does not exist.
     */
    public static Workbook open(ExcelOptions options, boolean create) {
        synchronized (open) {
            String handle = options.handle;
            if (!StringUtil.isEmpty(handle)) {
                Workbook workbook = open.get(handle);
                if (workbook != null && !workbook.isClosed())
                    return workbook;
            }
            Workbook workbook = new Workbook(options);
            workbook.setCreate(create);
            if (!StringUtil.isEmpty(handle)) {
                workbook.setHandle(handle);
                open.put(handle, workbook);
            }
            return workbook;
        }
    }

    /** True when a workbook is kept open under the handle. */
    public static boolean isOpen(String handle) {
        if (StringUtil.isEmpty(handle))
            return false;
        synchronized (open) {
            Workbook workbook = open.get(handle);
            return workbook != null && !workbook.isClosed();
        }
    }

    /** Closes the workbook kept under the handle of the options, without saving it. */
    public static void close(ExcelOptions options) {
        if (options == null || StringUtil.isEmpty(options.handle))
            return;
        Workbook workbook;
        synchronized (open) {
            workbook = open.remove(options.handle);
        }
        if (workbook != null)
            workbook.release();
    }

    /** Takes a workbook that was released out of the handles. */
    static void forget(Workbook workbook) {
        if (StringUtil.isEmpty(workbook.getHandle()))
            return;
        synchronized (open) {
            if (open.get(workbook.getHandle()) == workbook)
                open.remove(workbook.getHandle());
        }
    }
}
