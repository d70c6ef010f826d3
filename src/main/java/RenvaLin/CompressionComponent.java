package RenvaLin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the archive components: settings strings (through BaseWriter.config), the archive file
 * name or input stream, the busy state, error reporting to a CompressionListener, and the passing on
 * of extracted data to its target and, when set, to the progress events.
 */
public abstract class CompressionComponent extends BaseWriter {
    protected static final byte[] EMPTY_BUFFER = new byte[0];
    protected static final char pathSeparator = File.separatorChar;

    /** Where errors and progress data are reported; may be null. */
    protected CompressionListener provider;
    /** 0 when ready, 2 while an operation runs. */
    protected int state = 0;
    protected InputStream input;
    protected String fileName = "";
    /** The entry whose data is being passed on, and where it goes (null: nowhere). */
    protected String currentEntry = "";
    protected OutputStream currentTarget;
    private boolean writeToProgressEvent = false;

    protected CompressionComponent(Object settings) {
        super(settings);
    }

    public boolean isWriteToProgressEvent() {
        return writeToProgressEvent;
    }

    /** Whether extracted data is also given to the progress events of the message provider. */
    public void setWriteToProgressEvent(boolean value) {
        writeToProgressEvent = value;
    }

    public String getFileName() {
        return fileName;
    }

    /** The archive file; the component must not be busy. */
    public void setFileName(String fileName) throws CompressionException {
        if (state == 2)
            raiseError(125, "Component is busy.");
        this.fileName = fileName == null ? "" : fileName;
    }

    public InputStream getInputStream() {
        return input;
    }

    /** The stream the archive is read from instead of a file. */
    public void setInputStream(InputStream input) {
        this.input = input;
    }

    /** Starts passing the data of an entry to target (null: to the progress events only). */
    public void setCurrentEntry(String entry, OutputStream target) {
        currentEntry = entry == null ? "" : entry;
        currentTarget = target;
    }

    /** Reports the error to the message provider and throws it. */
    protected void raiseError(int code, String message) throws CompressionException {
        if (provider != null)
            provider.onError(code, message);
        throw new CompressionException(code, message);
    }

    /** The path with '/' and '\' turned into the separator of this system; "" for null. */
    protected String normalizePath(String path) {
        if (path == null)
            return "";
        return path.replace('\\', pathSeparator).replace('/', pathSeparator);
    }

    /** Lets go of the streams of the archive. */
    protected abstract void closeStreams();

    /** Passes length bytes of data of entry on to target and, when set, to the progress events. */
    protected void dispatchData(byte[] data, int length, String entry, OutputStream target) {
        if (writeToProgressEvent && provider != null)
            provider.onProgressData(entry, data, 0, length);
        if (target != null) {
            try {
                target.write(data, 0, length);
            } catch (IOException e) {
                raiseError(3, "Cannot write the data of \"" + entry + "\": " + CompressionException.describe(e));
            }
        }
    }
}
