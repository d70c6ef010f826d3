package RenvaLin;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Base of the handlers that read one kind of part of an .xlsx package (workbook.xml, styles.xml,
 * relationships ...). load() reads the parts in partPaths through the package context, which feeds
 * them in pieces to accept(); a MarkupTokenizer turns them into events. A start tag is passed to
 * startElement(localName, empty) once its attributes are read (in attributes, by local name);
 * text goes to appendText/appendCharacters and is kept in textBuffer while collectingText is set.
 * Namespace prefixes are dropped from element and attribute names; getPrefix() gives the one of
 * the root element.
 */
abstract class BaseXmlHandler implements TokenHandler, StringCallback {

    /** The attributes of the element being started, by local name. */
    static class Attributes {
        private final Vector<String> names = new Vector<String>();
        private final Vector<String> values = new Vector<String>();

        public String getValue(String name) {
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(name)) return values.get(i);
            }
            return null;
        }

        public int getLength() {
            return names.size();
        }

        public String getName(int index) {
            return names.get(index);
        }

        void add(String name, String value) {
            names.add(name);
            values.add(value);
        }

        void clear() {
            names.clear();
            values.clear();
        }
    }

    protected PackageContext context;
    protected Object lock;
    /** The parts read by load(). */
    protected ArrayList<String> partPaths = new ArrayList<String>();
    protected Attributes attributes = new Attributes();
    protected boolean collectingText = false;
    protected StringBuilder textBuffer = new StringBuilder();
    /** Set once the root element has started. */
    protected boolean elementStarted = false;
    private String prefix = null;
    private MarkupTokenizer tokenizer;
    private String pendingElement = null;

    public BaseXmlHandler(PackageContext context, Object lock) {
        this.context = context;
        this.lock = lock == null ? new Object() : lock;
        this.tokenizer = new MarkupTokenizer(this, lock);
    }

    /** Reads each part of partPaths that the package holds. */
    public void load() throws Exception {
        for (int i = 0; i < partPaths.size(); i++) {
            String part = partPaths.get(i);
            if (context == null || !context.exists(part)) continue;
            open(part);
            while (context.hasNextChunk()) {
            }
            context.close();
            flushElement(false);
        }
    }

    /** Starts reading the part; each context.hasNextChunk() then handles the next piece of it. */
    public void open(String part) {
        synchronized (lock) {
            context.setConsumer(this);
            context.open(part);
        }
    }

    /** Handles a piece of the part. */
    @Override
    public void accept(String data) {
        tokenizer.feed(data);
    }

    /** The namespace prefix of the root element with its ':' ("x:"), or null when it has none. */
    public String getPrefix() {
        return prefix;
    }

    /** Ends reading and releases the part. */
    public void close() {
        if (context != null) context.close();
        finish();
    }

    /** Passes on a start tag still waiting for attributes and resets the tokenizer. */
    public void finish() {
        flushElement(false);
        tokenizer.reset();
    }

    /** An element has started; attributes holds its attributes. */
    public void startElement(String localName, boolean empty) {
    }

    public void endElement(String localName, boolean empty) {
    }

    protected void appendText(String text) {
        if (collectingText) textBuffer.append(text);
    }

    protected void appendCharacters(String text) {
        appendText(text);
    }

    protected void skipText(String text) {
    }

    @Override
    public void onStartTag(String namespacePrefix, String localName, String qualifiedName, boolean selfClosing) {
        flushElement(false);
        if (!elementStarted) {
            int colon = qualifiedName.indexOf(':');
            prefix = colon > 0 ? qualifiedName.substring(0, colon + 1) : null;
        }
        pendingElement = localNameOf(localName);
        attributes.clear();
    }

    @Override
    public void onEndTag(String namespacePrefix, String localName, String qualifiedName, boolean selfClosing) {
        flushElement(selfClosing);
        endElement(localNameOf(localName), selfClosing);
    }

    @Override
    public void onAttribute(String name) {
        if (pendingElement != null) attributes.add(localNameOf(name), tokenizer.getValue());
    }

    @Override
    public void onText(String text) {
        flushElement(false);
        appendText(text);
    }

    @Override
    public void onWhitespace(String text) {
        flushElement(false);
        appendCharacters(text);
    }

    @Override
    public void onCData(String openingTag, String body) {
        flushElement(false);
        appendText(body);
    }

    @Override
    public void onEntity(String name, String[] value) {
    }

    @Override
    public void onProcessingInstruction(String text) {
        skipText(text);
    }

    @Override
    public void onComment(String text) {
        flushElement(false);
        skipText(text);
    }

    @Override
    public void onDeclaration(String text) {
        skipText(text);
    }

    private void flushElement(boolean empty) {
        if (pendingElement != null) {
            String name = pendingElement;
            pendingElement = null;
            startElement(name, empty);
            elementStarted = true;
        }
    }

    private static String localNameOf(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }
}
