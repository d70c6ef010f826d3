package RenvaLin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The parts of an Open XML package (a zip file), held in memory by name in their stored order.
 */
public class ZipPackage {

    /** One part of the package. */
    public static class Entry {
        public String name;
        public byte[] data;

        public Entry(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    private LinkedHashMap entries = new LinkedHashMap();

    public ZipPackage() {
    }

    public static ZipPackage open(String fileName) {
        try {
            InputStream in = new FileInputStream(fileName);
            try {
                return read(in);
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            throw new ExcelException(550, "Cannot open the workbook file " + fileName + ": " + ex.getMessage());
        }
    }

    public static ZipPackage read(InputStream stream) {
        ZipPackage pkg = new ZipPackage();
        try {
            ZipInputStream zip = new ZipInputStream(stream);
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory())
                    continue;
                pkg.putEntry(entry.getName(), zip.readAllBytes());
            }
        } catch (IOException ex) {
            throw new ExcelException(550, "The workbook is not a valid Open XML package: " + ex.getMessage());
        }
        if (pkg.entries.size() == 0)
            throw new ExcelException(550, "The workbook is not a valid Open XML package.");
        return pkg;
    }

    public boolean contains(String name) {
        return entries.containsKey(normalize(name));
    }

    public Entry getEntry(String name) {
        return (Entry) entries.get(normalize(name));
    }

    public void putEntry(String name, byte[] data) {
        name = normalize(name);
        Entry entry = (Entry) entries.get(name);
        if (entry == null)
            entries.put(name, new Entry(name, data));
        else
            entry.data = data;
    }

    public void removeEntry(String name) {
        entries.remove(normalize(name));
    }

    public Vector getNames() {
        return new Vector(entries.keySet());
    }

    public void write(OutputStream stream) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(stream);
        for (Iterator it = entries.values().iterator(); it.hasNext();) {
            Entry entry = (Entry) it.next();
            zip.putNextEntry(new ZipEntry(entry.name));
            zip.write(entry.data);
            zip.closeEntry();
        }
        zip.finish();
    }

    /**
     * Writes the package to the file through a temporary file beside it, so that a failed write leaves
     * the old file in place.
     */
    public void save(String fileName) {
        File target = new File(fileName);
        File temp = new File(target.getAbsoluteFile().getParentFile(), target.getName() + ".tmp");
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                write(out);
            } finally {
                out.close();
            }
            if (target.exists() && !target.delete())
                throw new IOException("the file cannot be replaced");
            if (!temp.renameTo(target))
                throw new IOException("the file cannot be renamed");
        } catch (IOException ex) {
            temp.delete();
            throw new ExcelException(555, "Cannot save the workbook file " + fileName + ": " + ex.getMessage());
        }
    }

    private static String normalize(String name) {
        name = name.replace('\\', '/');
        while (name.startsWith("/"))
            name = name.substring(1);
        return name;
    }
}
