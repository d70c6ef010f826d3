package RenvaLin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes downloaded content to local files. */
public class FileUtil {
    /** Write modes: fail when the file exists, append to it, or replace it. */
    public static final int CREATE_NEW = 0, APPEND = 1, OVERWRITE = 2;

    /**
     * Writes data to the file at path with the write mode, creating missing parent folders.
     * The request's "overwrite" input, when given, decides between CREATE_NEW and OVERWRITE.
     * A failed write is an IOException.
     */
    public static void writeBytesTo(Connection2 context, byte[] data, String path, int mode) throws ProviderException, IOException {
        if (StringUtil.isEmpty(path)) {
            throw new ProviderException("LocalFile", "No local file was given.");
        }
        if (context != null && !StringUtil.isEmpty(context.getProperty("overwrite")) && mode != APPEND) {
            mode = StringUtil.toBoolean(context.getProperty("overwrite"), true) ? OVERWRITE : CREATE_NEW;
        }
        File file = new File(path);
        if (mode == CREATE_NEW && file.exists()) {
            throw new ProviderException("LocalFile", "The local file " + path + " already exists.");
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new ProviderException("LocalFile", "Could not create the folder " + parent + ".");
        }
        try (OutputStream out = new FileOutputStream(file, mode == APPEND)) {
            out.write(data == null ? new byte[0] : data);
        }
    }
}
