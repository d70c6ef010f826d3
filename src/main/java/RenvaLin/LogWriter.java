package RenvaLin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Log of a connection: writes lines "time [level] [category] message" to a
 * file (appending) or to a writer. A message is written when its level is at
 * most the verbosity (0 errors, 1 info ... 5 debug).
 */
public class LogWriter {
    public static final int DEFAULT_VERBOSITY = 3;

    private static Hashtable<String, LogWriter> loggers = new Hashtable<String, LogWriter>();

    private String file;
    private PrintWriter out;
    private int verbosity = DEFAULT_VERBOSITY;

    public LogWriter(String file) {
        this.file = file;
    }

    public LogWriter(Writer out, int verbosity) {
        this.out = (out instanceof PrintWriter) ? (PrintWriter) out : new PrintWriter(out, true);
        this.verbosity = verbosity;
    }

    /**
     * @return the logger of the file, shared by all who log to that file
     */
    public static LogWriter getLogger(String file) {
        String key = new File(file).getAbsolutePath();
        synchronized (loggers) {
            LogWriter logger = loggers.get(key);
            if (logger == null) {
                logger = new LogWriter(key);
                loggers.put(key, logger);
            }
            return logger;
        }
    }

    public int getVerbosity() {
        return verbosity;
    }

    public void setVerbosity(int verbosity) {
        this.verbosity = verbosity;
    }

    public boolean isEnabled(int level) {
        return level <= verbosity;
    }

    public String getFile() {
        return file;
    }

    /**
     * Logs the message <i>fmt</i> with its {0}, {1} ... places filled from args.
     */
    public void log(int level, String fmt, String[] args) {
        if (isEnabled(level)) {
            write(level, null, Localizer.formatText(fmt, (Object[]) args));
        }
    }

    /**
     * Logs the message <i>fmt</i> of the category (e.g. "[Storage]") with its
     * {0}, {1} ... places filled from args.
     */
    public void log(int level, String category, String fmt, Object... args) {
        if (isEnabled(level)) {
            write(level, category, Localizer.formatText(fmt, args));
        }
    }

    /**
     * Writes one line when the level is enabled.
     */
    public synchronized void write(int level, String category, String message) {
        if (!isEnabled(level)) {
            return;
        }
        String line = formatLine(level, category, message);
        if (out != null) {
            out.println(line);
            out.flush();
            return;
        }
        if (file == null || file.length() == 0) {
            return;
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            w.write(line);
            w.write(System.lineSeparator());
        } catch (IOException e) {
            // a log that cannot be written must not break the operation
        }
    }

    protected String formatLine(int level, String category, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()));
        sb.append(" [").append(level).append(']');
        if (category != null && category.length() > 0) {
            sb.append(' ');
            if (category.startsWith("[")) {
                sb.append(category);
            } else {
                sb.append('[').append(category).append(']');
            }
        }
        sb.append(' ').append(message == null ? "" : message.trim());
        return sb.toString();
    }
}
