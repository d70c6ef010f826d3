/*
 * Provides the shared base for export writers. create maps an ExportType to a concrete exporter,
 * and getType maps an instance back to its ExportType with the checks in the same order. The
 * options constructor stores the connection, calls the subclass's initialize and then, unless told
 * not to, start. The naming tables and xpath lists are filled either from an OpSettings attribute
 * on the connection or, when that attribute is absent, from indexed connection properties.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class AbstractExporter
{
    /**
     * Left at 0 here; nothing in this class reads or changes it.
     */
    protected int depth;
    /**
     * Set only by the constructors that take a connection; the no-argument constructor leaves it
     * null.
     */
    public Connection2 options;
    public ExportStream writer;
    /**
     * These three path-to-name tables are filled by loadOpSettings or loadDefaults, keyed by the
     * path property and holding the name property at the same index.
     */
    public Hashtable aggregateNames;
    public Hashtable elementNames;
    public Hashtable delimitedNames;
    /**
     * Plain lists: add and addAll append, so loading settings twice leaves duplicate entries.
     */
    public ArrayList<String> repeatElementXpaths;
    public ArrayList<String> subRepeatElements;
    /** Values at xpaths outside the records (xpath -> column) that each record gets; applied by init(). */
    public Hashtable<String, String> mappings = new Hashtable<String, String>();
    
    public abstract void writeObject(final Object value);
    
    public abstract void writeText(final String text);
    
    public abstract void writeChars(final char[] chars, final int offset, final int length) throws Exception;
    
    public abstract void start() throws ProviderException;
    
    public abstract void finish() throws ProviderException;
    
    public abstract void initialize(final Connection2 connection) throws ProviderException;
    
    /**
     * Builds empty tables only: options stays null and neither initialize nor start runs, so both
     * steps are left to the caller.
     */
    public AbstractExporter() {
        this.aggregateNames = new Hashtable();
        this.elementNames = new Hashtable();
        this.delimitedNames = new Hashtable();
        this.repeatElementXpaths = new ArrayList<String>();
        this.subRepeatElements = new ArrayList<String>();
    }
    
    public AbstractExporter(final Connection2 options) throws ProviderException {
        this(options, true);
    }
    
    /**
     * initialize and start are called from this constructor, so subclass overrides run before the
     * subclass's own field initializers and constructor body. With flag false, start is skipped.
     */
    public AbstractExporter(final Connection2 options, final boolean flag) throws ProviderException {
        this.aggregateNames = new Hashtable();
        this.elementNames = new Hashtable();
        this.delimitedNames = new Hashtable();
        this.repeatElementXpaths = new ArrayList<String>();
        this.subRepeatElements = new ArrayList<String>();
        this.options = options;
        this.initialize(options);
        if (flag) {
            this.start();
        }
    }
    
    /**
     * Checks run in a fixed order and the first match wins, so if one exporter class extends
     * another, the subclass check has to come first. Any class not listed yields RAW.
     */
    public ExportType getType() {
        if (this instanceof JsonExporter) {
            return ExportType.JSON;
        }
        if (this instanceof JsonStreamExporter) {
            return ExportType.JSON_STREAM;
        }
        if (this instanceof JsonAggregateExporter) {
            return ExportType.JSON_STREAM_AGGREGATES;
        }
        if (this instanceof JsonIndexedExporter) {
            return ExportType.JSON_STREAM_INDEXED;
        }
        if (this instanceof JsonFlattenExporter) {
            return ExportType.JSON_STREAM_FLATTEN;
        }
        if (this instanceof XmlExporter) {
            return ExportType.XML;
        }
        if (this instanceof XmlAggregateExporter) {
            return ExportType.XML_STREAM_AGGREGATES;
        }
        if (this instanceof XmlFlattenExporter) {
            return ExportType.XML_STREAM_FLATTEN;
        }
        if (this instanceof XmlIndexedExporter) {
            return ExportType.XML_STREAM_INDEXED;
        }
        if (this instanceof FileWriterExporter) {
            return ExportType.FILEWRITER;
        }
        if (this instanceof CsvExporter) {
            return ExportType.CSV;
        }
        return ExportType.RAW;
    }
    
    /**
     * Merges into the existing tables instead of replacing them, so earlier entries stay unless a
     * later entry with the same key overwrites them. Without an OpSettings attribute, the
     * connection's indexed properties are read instead.
     */
    public void loadOpSettings(final Connection2 connection2) throws ProviderException {
        final OpSettings opSettings = (OpSettings)connection2.getAttribute("OpSettings");
        if (opSettings == null) {
            this.loadDefaults(connection2);
            return;
        }
        this.aggregateNames.putAll(opSettings.getAggregateNames());
        this.elementNames.putAll(opSettings.getElementNames());
        this.repeatElementXpaths.addAll(opSettings.getRepeatElementXpaths());
        this.subRepeatElements.addAll(opSettings.getSubRepeatElements());
        this.delimitedNames.putAll(opSettings.getDelimitedNames());
    }
    
    /**
     * Inverse of getType: each listed ExportType gets its exporter built through the connection
     * constructor, and any other type, RAW included, falls back to RawExporter.
     */
    public static AbstractExporter create(final ExportType exportFormat, final Connection2 connection2) throws ProviderException {
        if (exportFormat == ExportType.JSON) {
            return new JsonExporter(connection2);
        }
        if (exportFormat == ExportType.JSON_STREAM) {
            return new JsonStreamExporter(connection2);
        }
        if (exportFormat == ExportType.JSON_STREAM_AGGREGATES) {
            return new JsonAggregateExporter(connection2);
        }
        if (exportFormat == ExportType.JSON_STREAM_INDEXED) {
            return new JsonIndexedExporter(connection2);
        }
        if (exportFormat == ExportType.JSON_STREAM_FLATTEN) {
            return new JsonFlattenExporter(connection2);
        }
        if (exportFormat == ExportType.XML) {
            return new XmlExporter(connection2);
        }
        if (exportFormat == ExportType.XML_STREAM_AGGREGATES) {
            return new XmlAggregateExporter(connection2);
        }
        if (exportFormat == ExportType.XML_STREAM_FLATTEN) {
            return new XmlFlattenExporter(connection2);
        }
        if (exportFormat == ExportType.XML_STREAM_INDEXED) {
            return new XmlIndexedExporter(connection2);
        }
        if (exportFormat == ExportType.FILEWRITER) {
            // The target path comes from the filepath property. The append flag is parsed from the
            // append property, with true passed to StringUtil.toBoolean as the fallback.
            return new FileWriterExporter(connection2, connection2.getProperty("filepath"), StringUtil.toBoolean(connection2.getProperty("append"), true));
        }
        if (exportFormat == ExportType.CSV) {
            return new CsvExporter(connection2, null);
        }
        return new RawExporter(connection2);
    }
    
    /**
     * Each loop runs up to the count of the name property and pairs each name with the path at the
     * same index, e.g. aggregatename 0 with aggregatepath 0. Hashtable.put throws
     * NullPointerException if either value is null, and a repeated path keeps the last name read.
     */
    public void loadDefaults(final Connection2 connection2) throws ProviderException {
        String path = null;
        String name = null;
        for (int i = 0; i < connection2.getPropertyCount("aggregatename"); ++i) {
            path = connection2.getIndexedProperty("aggregatepath", i);
            name = connection2.getIndexedProperty("aggregatename", i);
            this.aggregateNames.put(path, name);
        }
        for (int j = 0; j < connection2.getPropertyCount("elementname"); ++j) {
            path = connection2.getIndexedProperty("elementpath", j);
            name = connection2.getIndexedProperty("elementname", j);
            this.elementNames.put(path, name);
        }
        // Entries are appended in index order with no duplicate check.
        for (int k = 0; k < connection2.getPropertyCount("repeatelementxpath"); ++k) {
            path = connection2.getIndexedProperty("repeatelementxpath", k);
            this.repeatElementXpaths.add(path);
        }
        for (int l = 0; l < connection2.getPropertyCount("subrepeatelement"); ++l) {
            path = connection2.getIndexedProperty("subrepeatelement", l);
            this.subRepeatElements.add(path);
        }
        for (int n = 0; n < connection2.getPropertyCount("delimitedname"); ++n) {
            path = connection2.getIndexedProperty("delimitedpath", n);
            name = connection2.getIndexedProperty("delimitedname", n);
            this.delimitedNames.put(path, name);
        }
    }
}
