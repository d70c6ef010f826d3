package RenvaLin;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.Vector;

/**
 * Reads the rows of a result set from a response: each non-empty line is a row whose
 * tab-separated values belong to the result columns in order. A subclass handles each row
 * (the values are read with getValue while it does) and may act before and after the parse.
 */
public abstract class ResponseParser2 {
    protected final String resultSetName;
    protected final String url;
    protected final Vector resultColumns;
    private String[] row = new String[0];

    protected ResponseParser2(String resultSetName, String url, Vector resultColumns) {
        this.resultSetName = resultSetName;
        this.url = url;
        this.resultColumns = resultColumns == null ? new Vector() : resultColumns;
    }

    public String getUrl() {
        return url;
    }

    public void parse(Reader in) throws Exception {
        Vector<String> lines = new Vector<String>();
        BufferedReader r = new BufferedReader(in);
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            if (line.length() > 0) lines.add(line);
        }
        beforeParse();
        for (int i = 0; i < lines.size(); i++) {
            row = lines.get(i).split("\t", -1);
            handleRow(i + 1, resultSetName, i == lines.size() - 1);
        }
        row = new String[0];
        afterParse();
    }

    /** The value of the current row in the column at index i (from 0), or null. */
    public String getValue(int i) {
        return i >= 0 && i < row.length ? row[i] : null;
    }

    /** The value of the current row in the named result column (case-insensitive), or null. */
    public String getValue(String column) {
        for (int i = 0; i < resultColumns.size(); i++) {
            if (String.valueOf(resultColumns.get(i)).equalsIgnoreCase(column)) return getValue(i);
        }
        return null;
    }

    protected abstract void handleRow(int line, String tablePrefix, boolean isLast) throws Exception;

    protected abstract void beforeParse() throws Exception;

    protected abstract void afterParse() throws Exception;
}
