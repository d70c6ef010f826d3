package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The entries of a zip package (an .xlsx file), opened from a file or read from a stream. Entries
 * can be read as streams, extracted to a PackageContext, replaced by the content of a file, added,
 * removed and renamed; save() writes the package back to its file.
 */
class ZipInput {
    private static final int BLOCK_SIZE = 8192;

    static class Entry {
        String name;
        /** The name of the entry in the opened zip file, or null. */
        String zipName;
        /** The file holding new content for the entry, or null. */
        String path;
        long size;
        long position;
        /** The content of an entry read from a stream. */
        byte[] data;
        /** The CRC-32 of the content (-1 when unknown) and the modification time (ms, -1 when unknown). */
        long crc = -1;
        long time = -1;
    }

    private String fileName;
    private ZipFile zipFile;
    private final Vector<Entry> entries = new Vector<Entry>();
    private PackageContext listener;

    /** Opens the package file and lists its entries. */
    public void open(String fileName) throws IOException {
        close();
        this.fileName = fileName;
        this.zipFile = new ZipFile(fileName);
        Enumeration<? extends ZipEntry> e = zipFile.entries();
        while (e.hasMoreElements()) {
            ZipEntry ze = e.nextElement();
            if (ze.isDirectory()) continue;
            Entry entry = new Entry();
            entry.name = ze.getName();
            entry.zipName = ze.getName();
            entry.size = ze.getSize();
            entry.crc = ze.getCrc();
            entry.time = ze.getTime();
            entry.position = entries.size();
            entries.add(entry);
        }
    }

    /** Reads the whole package from the stream; such a package has no file to save to. */
    public void open(InputStream stream) throws IOException {
        close();
        ZipInputStream zin = new ZipInputStream(stream);
        ZipEntry ze;
        while ((ze = zin.getNextEntry()) != null) {
            if (ze.isDirectory()) continue;
            Entry entry = new Entry();
            entry.name = ze.getName();
            entry.data = zin.readAllBytes();
            entry.size = entry.data.length;
            entry.crc = ze.getCrc();
            entry.time = ze.getTime();
            entry.position = entries.size();
            entries.add(entry);
        }
    }

    public int getEntryCount() {
        return entries.size();
    }

    public String getEntryName(int index) {
        return entries.get(index).name;
    }

    public void setEntryName(int index, String name) {
        entries.get(index).name = name;
    }

    public String getEntryPath(int index) {
        return entries.get(index).path;
    }

    /** Gives the entry the content of the file at path (used when the package is saved). */
    public void setEntryPath(int index, String path) {
        Entry entry = entries.get(index);
        entry.path = path;
        entry.data = null;
        entry.size = new File(path).length();
    }

    /** The uncompressed size of the entry, -1 when unknown. */
    public long getEntrySize(int index) {
        return entries.get(index).size;
    }

    /** The CRC-32 of the entry's content, -1 when unknown. */
    public long getEntryCrc(int index) {
        return entries.get(index).crc;
    }

    /** The modification time of the entry (ms since 1970), -1 when unknown. */
    public long getEntryTime(int index) {
        return entries.get(index).time;
    }

    /** The place of the entry in the package. */
    public long getEntryPosition(int index) {
        return entries.get(index).position;
    }

    public void setEntryPosition(int index, long position) {
        entries.get(index).position = position;
    }

    /** Index of the entry with the name (case-insensitive, leading '/' ignored), or -1. */
    public int indexOf(String name) {
        if (name == null) return -1;
        if (name.startsWith("/")) name = name.substring(1);
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).name.equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    public boolean contains(String name) {
        return indexOf(name) >= 0;
    }

    /** A stream over the content of the entry. */
    public InputStream getInputStream(String name) throws IOException {
        int index = indexOf(name);
        if (index < 0) {
            throw new IOException("The entry does not exist in the package: " + name);
        }
        Entry entry = entries.get(index);
        if (entry.path != null) return new FileInputStream(entry.path);
        if (entry.data != null) return new ByteArrayInputStream(entry.data);
        if (zipFile == null) throw new IOException("The package is closed.");
        ZipEntry ze = zipFile.getEntry(entry.zipName != null ? entry.zipName : entry.name);
        if (ze == null) throw new IOException("The entry does not exist in the package: " + name);
        return zipFile.getInputStream(ze);
    }

    /** The context receiving the data of openEntry. */
    public void setListener(PackageContext listener) {
        this.listener = listener;
    }

    /**
     * Extracts the entry to the listener: each block through writeChunk, then flipBuffer with the
     * number of blocks.
     */
    public void openEntry(String name) {
        InputStream in = null;
        try {
            in = getInputStream(name);
            byte[] block = new byte[BLOCK_SIZE];
            long total = 0;
            int chunks = 0;
            int n;
            while ((n = in.read(block)) > 0) {
                byte[] buf = new byte[n];
                System.arraycopy(block, 0, buf, 0, n);
                total += n;
                chunks++;
                if (listener != null) listener.writeChunk(buf, name, total, n);
            }
            if (listener != null) listener.flipBuffer(chunks);
        } catch (IOException ex) {
            throw new CompressionException(ex);
        } finally {
            closeQuietly(in);
        }
    }

    /** Removes the entry with the name; false when there is none. */
    public boolean removeEntry(String name) {
        int index = indexOf(name);
        if (index < 0) return false;
        entries.remove(index);
        return true;
    }

    /** Adds an empty entry at the end; name and content are set by index. */
    public void addEntry() {
        Entry entry = new Entry();
        entry.name = "";
        entry.position = entries.size();
        entries.add(entry);
    }

    /** Writes the package, with its changed entries, back to its file. */
    public void save() {
        if (fileName == null) {
            throw new CompressionException("The package was read from a stream and cannot be saved.");
        }
        File target = new File(fileName);
        File temp = null;
        try {
            temp = File.createTempFile("pkg", ".zip", target.getAbsoluteFile().getParentFile());
            OutputStream fout = new FileOutputStream(temp);
            ZipOutputStream zout = new ZipOutputStream(fout);
            try {
                for (int i = 0; i < entries.size(); i++) {
                    Entry entry = entries.get(i);
                    if (StringUtil.isEmpty(entry.name)) continue;
                    zout.putNextEntry(new ZipEntry(entry.name));
                    InputStream in = getInputStream(entry.name);
                    try {
                        in.transferTo(zout);
                    } finally {
                        in.close();
                    }
                    zout.closeEntry();
                }
            } finally {
                zout.close();
            }
            if (zipFile != null) zipFile.close();
            zipFile = null;
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            temp = null;
            open(fileName);
        } catch (IOException ex) {
            throw new CompressionException(ex);
        } finally {
            if (temp != null) temp.delete();
        }
    }

    public void close() {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException ex) {
                // already closed
            }
        }
        zipFile = null;
        entries.clear();
    }

    static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ex) {
                // nothing to do
            }
        }
    }
}
