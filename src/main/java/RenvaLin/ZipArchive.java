package RenvaLin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * A zip archive opened for extraction: its entries (IndexedArchiveEntry, read through ZipInput), the
 * extract directory and options, and the events of an extraction. extract() writes the selected
 * entries through a ZipFileExtractor, to files or, when streaming, to the data events.
 */
class ZipArchive implements ExtractionHost {
    /** Receives the events of an extraction; every method may be left empty. */
    public interface Listener {
        void onBeforeExtract(int index, boolean[] skip);

        void onData(int index, byte[] data, int offset, int length);

        void onEndFile(int index);

        void onWarning(String message, int code, int index, String path);

        void onProgress(int percent);
    }

    private final ZipInput zip = new ZipInput();
    private final Vector<IndexedArchiveEntry> entries = new Vector<IndexedArchiveEntry>();
    private final Hashtable<String, String> pathMappings = new Hashtable<String, String>();
    private Listener listener;
    private String extractDirectory = "";
    private String description = "";
    private String currentFile = "";
    private boolean overwrite = true;
    private boolean streaming = false;
    private boolean preserveTime = true;
    private boolean aborted = false;
    private boolean skipCurrent = false;
    private long totalBytes;
    private long processedBytes;

    /** Opens the zip file and reads its entries. */
    public void open(String fileName) throws IOException {
        zip.open(fileName);
        loadEntries();
    }

    /** Reads the zip archive from a stream. */
    public void open(InputStream stream) throws IOException {
        zip.open(stream);
        loadEntries();
    }

    private void loadEntries() {
        entries.clear();
        for (int i = 0; i < zip.getEntryCount(); i++) {
            IndexedArchiveEntry entry = new IndexedArchiveEntry();
            entry.setIndex(i);
            entry.setFilePath(zip.getEntryName(i));
            entry.setSize(Math.max(zip.getEntrySize(i), 0));
            entry.setCrc(Math.max(zip.getEntryCrc(i), 0));
            entry.setModTime(Math.max(zip.getEntryTime(i), 0));
            entry.setDirectory(zip.getEntryName(i).endsWith("/"));
            entries.add(entry);
        }
    }

    public void close() {
        zip.close();
        entries.clear();
    }

    public Vector<IndexedArchiveEntry> getEntries() {
        return entries;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Extracts every entry. */
    public void extractAll() {
        ZipFileExtractor extractor = new ZipFileExtractor(this);
        extractor.selectAll();
        extract(extractor);
    }

    /** Extracts the entry with the name (case-insensitive); false when there is none. */
    public boolean extract(String name) {
        ZipFileExtractor extractor = new ZipFileExtractor(this);
        boolean found = false;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getFilePath().equalsIgnoreCase(name)) {
                extractor.setSelected(i, true);
                found = true;
            }
        }
        if (found)
            extract(extractor);
        return found;
    }

    /** Extracts the entries the extractor selects. */
    public void extract(ZipFileExtractor extractor) {
        aborted = false;
        extractor.computeTotalSize();
        byte[] buffer = new byte[65536];
        for (int i = 0; i < entries.size(); i++) {
            IndexedArchiveEntry entry = entries.get(i);
            String name = entry.getFilePath();
            skipCurrent = false;
            OutputStream out = extractor.openOutputStream(i, entry.isDirectory());
            if (entry.isDirectory() || !extractor.isSelected(i) || skipCurrent || (out == null && !streaming))
                continue;
            CRC32 crc = new CRC32();
            InputStream in = null;
            try {
                in = zip.getInputStream(name);
                int n;
                while ((n = in.read(buffer)) > 0) {
                    crc.update(buffer, 0, n);
                    if (out != null)
                        out.write(buffer, 0, n);
                    extractor.writeData(i, buffer, 0, n);
                }
            } catch (IOException e) {
                closeQuietly(out);
                throw new CompressionException(e, 111, "Cannot extract \"" + name + "\": " + CompressionException.describe(e));
            } finally {
                ZipInput.closeQuietly(in);
            }
            extractor.closeEntry(i, (int) crc.getValue());
        }
    }

    private static void closeQuietly(OutputStream out) {
        try {
            if (out != null)
                out.close();
        } catch (IOException e) {
            // the error reported is the one of the extraction
        }
    }

    // Options

    /** The directory the entries are extracted into ("" for the current directory). */
    public void setExtractDirectory(String directory) {
        if (directory == null)
            directory = "";
        if (directory.length() > 0 && !directory.endsWith("/") && !directory.endsWith("\\"))
            directory = directory + File.separator;
        this.extractDirectory = directory;
    }

    public String getExtractDirectory() {
        return extractDirectory;
    }

    public boolean hasExtractDirectory() {
        return extractDirectory.length() > 0;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /** When streaming, entry data goes to the data events instead of files. */
    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void setPreserveModifiedTime(boolean preserve) {
        this.preserveTime = preserve;
    }

    public boolean preserveModifiedTime() {
        return preserveTime;
    }

    /** Extracts the entry stored under path to target instead. */
    public void addPathMapping(String path, String target) {
        pathMappings.put(path, target);
    }

    public boolean shouldMapPaths() {
        return !pathMappings.isEmpty();
    }

    public String mapPath(String path) {
        String target = pathMappings.get(path);
        return target == null ? path : target;
    }

    public void setArchiveDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getArchiveDescription() {
        return description;
    }

    // Progress

    public void setTotalBytes(long bytes) {
        totalBytes = bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public void setProcessedBytes(long bytes) {
        processedBytes = bytes;
    }

    public long getProcessedBytes() {
        return processedBytes;
    }

    public void setCurrentFile(String path) {
        currentFile = path;
    }

    public String getCurrentFile() {
        return currentFile;
    }

    /** Aborts the running extraction at its next block. */
    public void abort() {
        aborted = true;
    }

    public boolean isAborted() {
        return aborted;
    }

    /** Reports the percentage done to the listener. */
    public void updateProgress(int unused) {
        if (listener != null)
            listener.onProgress(totalBytes <= 0 ? 100 : (int) Math.min(100, processedBytes * 100 / totalBytes));
    }

    /**
     * Decides whether the file in fileName[0] may be written: false when it exists and overwriting is
     * off; creates the missing parent directories.
     */
    public boolean resolveOverwrite(String[] fileName, int index, boolean isDirectory) throws IOException {
        File file = new File(fileName[0]);
        if (file.exists() && !overwrite) {
            fireWarning("The file exists and Overwrite is false.", 8, index, fileName[0]);
            return false;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs())
            throw new IOException("Failed to create necessary directories.");
        return true;
    }

    /** Applies the DOS attributes of an entry (read-only) to the extracted file. */
    public void applyAttributes(File file, int attributes) throws IOException {
        if ((attributes & 0x01) != 0 && !file.setWritable(false))
            throw new IOException("Unable to make \"" + file + "\" read-only.");
    }

    // Events

    @Override
    public void fireBeforeExtract(int index, boolean[] skip) {
        if (listener != null)
            listener.onBeforeExtract(index, skip);
        skipCurrent = skip[0];
    }

    public void fireData(int index, byte[] data, int offset, int length) {
        if (listener != null && data != null)
            listener.onData(index, data, offset, length);
    }

    public void fireEndFile(int index) {
        if (listener != null)
            listener.onEndFile(index);
    }

    public void fireWarning(String message, int code, int index, String path) {
        if (listener != null)
            listener.onWarning(message, code, index, path);
    }

    public void fireError(int code, String message) {
        throw new CompressionException(code, message);
    }
}
