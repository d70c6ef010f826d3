package RenvaLin;

/**
 * Base of the resettable components of the XML code (XML signature state, canonicalization pipes and
 * processors): reset() brings a component back to its start state and an optional LogWriter receives
 * its log lines.
 */
abstract class Base {
    /** The settings the component was created with (XmlWriter2: parse and save settings). */
    protected Object parseSettings;
    protected Object saveSettings;
    private LogWriter logger;
    private boolean logging;

    protected Base() {
    }

    protected Base(Object parseSettings, Object saveSettings) {
        this.parseSettings = parseSettings;
        this.saveSettings = saveSettings;
    }

    /** Sets the component up: the start state of reset(). */
    protected void init() {
        reset();
    }

    /** Brings the component back to its start state. */
    public void reset() {
        resetParser();
    }

    public LogWriter getLogger() {
        return logger;
    }

    public void setLogger(LogWriter logger) {
        this.logger = logger;
        this.logging = logger != null;
    }

    /** Whether log lines are written (needs a logger). */
    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public boolean isLogging() {
        return logging && logger != null;
    }

    /** Writes a line to the logger, if any. */
    protected void log(String message) {
        if (logger != null)
            logger.write(LogWriter.DEFAULT_VERBOSITY, "[XML]", message);
    }

    /** The pattern with {0}, {1}... replaced by the arguments. */
    protected static String formatMessage(String pattern, Object... args) {
        String s = pattern == null ? "" : pattern;
        for (int i = 0; args != null && i < args.length; i++)
            s = s.replace("{" + i + "}", String.valueOf(args[i]));
        return s;
    }

    // ---- XML events (XmlWriter2): parse() takes a document in chunks of chars and reports each piece
    // through the on... methods, getRawText() being the piece as written; endParse() ends the document.

    private String encoding = "UTF-8";
    private boolean reportComments = true;
    private boolean reportCData = true;
    private boolean reportWhitespace = true;
    private final StringBuilder pending = new StringBuilder();
    private final java.util.Vector<String> openElements = new java.util.Vector<String>();
    private final java.util.Vector<java.util.Hashtable<String, String>> namespaces = new java.util.Vector<java.util.Hashtable<String, String>>();
    /** The XML of the piece reported last, as written ("" for the end of an empty element). */
    protected String current;

    /** The encoding files and streams of XML are read in. */
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding == null || encoding.length() == 0 ? "UTF-8" : encoding;
    }

    /** Whether comments are reported (onComment); else they are skipped. */
    public void setReportComments(boolean report) {
        reportComments = report;
    }

    /** Whether CDATA sections are reported as such (onCData); else their content is reported as text. */
    public void setReportCData(boolean report) {
        reportCData = report;
    }

    /** Whether text of only whitespace is reported (onText); else it is skipped. */
    public void setReportWhitespace(boolean report) {
        reportWhitespace = report;
    }

    /** The XmlSettings among the settings the component was made with (the parse settings first), or null. */
    protected XmlSettings getXmlSettings() {
        if (parseSettings instanceof XmlSettings)
            return (XmlSettings) parseSettings;
        return saveSettings instanceof XmlSettings ? (XmlSettings) saveSettings : null;
    }

    protected static int lengthOf(String s) {
        return s == null ? 0 : s.length();
    }

    public String getRawText() {
        return current;
    }

    /** Takes len chars of the document and reports the pieces they complete. */
    protected void parse(char[] chars, int start, int len) throws CompressionException {
        pending.append(chars, start, len);
        processBuffered();
    }

    /** Reports the complete pieces among the chars taken; the rest waits for more. */
    protected void processBuffered() throws CompressionException {
        scan(false);
    }

    /** Ends the document: reports what is left, which must be complete, with every element closed. */
    protected void endParse() throws CompressionException {
        try {
            scan(true);
            if (!openElements.isEmpty())
                throw new CompressionException(204, "Invalid XML: the document ends inside element <" + openElements.lastElement() + ">.");
        } finally {
            resetParser();
        }
    }

    protected void resetParser() {
        pending.setLength(0);
        openElements.clear();
        namespaces.clear();
        current = null;
    }

    // The events, which do nothing here.

    public void onXmlDeclaration(String data, String version) {
    }

    public void onDocumentType(String data) {
    }

    /** The internal subset ([...]) of the document type named name. */
    public void onInternalSubset(String name, StringBuffer subset) {
    }

    public void onStartElement(String namespaceURI, String qName, String localName, boolean empty) {
    }

    /** empty: the end of an empty element (<a/>), whose raw text is "". */
    public void onEndElement(String namespaceURI, String qName, String localName, boolean empty) {
    }

    public void onText(String data) {
    }

    /** An entity reference (&name;), by name. */
    public void onEntity(String name) {
    }

    public void onComment(String data) {
    }

    public void onCData(String data) {
    }

    public void onProcessingInstruction(String target, String data) {
    }

    /** Other markup declarations (<!ELEMENT ...>), without "<!" and ">". */
    public void onSpecial(String data) {
    }

    /** A notice that does not stop the parse (1: a namespace prefix that is not declared). */
    public void onMessage(int type, String data) {
    }

    private void scan(boolean atEnd) throws CompressionException {
        int pos = 0;
        try {
            while (pos < pending.length()) {
                int next = scanPiece(pos, atEnd);
                if (next < 0)
                    break;
                pos = next;
            }
        } finally {
            pending.delete(0, pos);
        }
    }

    // Reports the piece at pos; gives the position after it, -1 when it is not complete yet.
    private int scanPiece(int pos, boolean atEnd) throws CompressionException {
        StringBuilder p = pending;
        char c = p.charAt(pos);
        if (c == '&') {
            int i = pos + 1;
            if (i < p.length() && p.charAt(i) == '#')
                i++;
            int nameStart = i;
            while (i < p.length() && isNameChar(p.charAt(i)))
                i++;
            if (i == p.length())
                return waitFor(atEnd, "an entity reference");
            if (p.charAt(i) != ';' || i == nameStart)
                throw invalid("'&' does not start an entity reference: " + excerpt(pos));
            current = p.substring(pos, i + 1);
            onEntity(p.substring(pos + 1, i));
            return i + 1;
        }
        if (c != '<') {
            int i = pos;
            while (i < p.length() && p.charAt(i) != '<' && p.charAt(i) != '&')
                i++;
            if (i == p.length() && !atEnd)
                return -1;
            String text = p.substring(pos, i);
            if (reportWhitespace || text.trim().length() > 0) {
                current = text;
                onText(text);
            }
            return i;
        }
        if (p.indexOf(">", pos) < 0)
            return waitFor(atEnd, "markup");
        if (startsAt(pos, "<!--")) {
            int e = p.indexOf("-->", pos + 4);
            if (e < 0)
                return waitFor(atEnd, "a comment");
            if (reportComments) {
                current = p.substring(pos, e + 3);
                onComment(p.substring(pos + 4, e));
            }
            return e + 3;
        }
        if (startsAt(pos, "<![CDATA[")) {
            int e = p.indexOf("]]>", pos + 9);
            if (e < 0)
                return waitFor(atEnd, "a CDATA section");
            current = p.substring(pos, e + 3);
            if (reportCData)
                onCData(p.substring(pos + 9, e));
            else
                onText(p.substring(pos + 9, e));
            return e + 3;
        }
        if (startsAt(pos, "<?")) {
            int e = p.indexOf("?>", pos + 2);
            if (e < 0)
                return waitFor(atEnd, "a processing instruction");
            current = p.substring(pos, e + 2);
            String content = p.substring(pos + 2, e);
            String target = content.split("[ \t\r\n]", 2)[0];
            String data = content.substring(target.length()).trim();
            if (target.equals("xml"))
                onXmlDeclaration(data, pseudoAttribute(data, "version"));
            else
                onProcessingInstruction(target, data);
            return e + 2;
        }
        int e = markupEnd(pos, startsAt(pos, "<!DOCTYPE"));
        if (e < 0)
            return waitFor(atEnd, "markup");
        current = p.substring(pos, e + 1);
        if (startsAt(pos, "<!DOCTYPE")) {
            String data = p.substring(pos + 9, e).trim();
            onDocumentType(data);
            int open = data.indexOf('[');
            if (open >= 0 && data.lastIndexOf(']') > open)
                onInternalSubset(data.split("[ \t\r\n\\[]", 2)[0], new StringBuffer(data.substring(open + 1, data.lastIndexOf(']'))));
        } else if (startsAt(pos, "<!")) {
            onSpecial(p.substring(pos + 2, e));
        } else if (startsAt(pos, "</")) {
            endElement(p.substring(pos + 2, e).trim());
        } else {
            startElement(p.substring(pos + 1, e));
        }
        return e + 1;
    }

    private void startElement(String tag) throws CompressionException {
        boolean empty = tag.endsWith("/");
        if (empty)
            tag = tag.substring(0, tag.length() - 1);
        int i = 0;
        while (i < tag.length() && isNameChar(tag.charAt(i)))
            i++;
        String name = tag.substring(0, i);
        if (name.length() == 0 || Character.isDigit(name.charAt(0)) || name.charAt(0) == '-' || name.charAt(0) == '.')
            throw invalid("bad element name in <" + tag + ">");
        java.util.Hashtable<String, String> declared = new java.util.Hashtable<String, String>();
        // attributes: name = "value" or 'value'
        while (true) {
            int start = i;
            while (i < tag.length() && Character.isWhitespace(tag.charAt(i)))
                i++;
            if (i == tag.length())
                break;
            if (i == start)
                throw invalid("attributes of <" + name + "> are not separated by space");
            int nameStart = i;
            while (i < tag.length() && isNameChar(tag.charAt(i)))
                i++;
            String attr = tag.substring(nameStart, i);
            while (i < tag.length() && Character.isWhitespace(tag.charAt(i)))
                i++;
            if (attr.length() == 0 || i == tag.length() || tag.charAt(i) != '=')
                throw invalid("attribute without a value in <" + name + ">");
            i++;
            while (i < tag.length() && Character.isWhitespace(tag.charAt(i)))
                i++;
            char q = i < tag.length() ? tag.charAt(i) : 0;
            int close = q == '"' || q == '\'' ? tag.indexOf(q, i + 1) : -1;
            if (close < 0)
                throw invalid("the value of attribute " + attr + " of <" + name + "> is not quoted");
            if (attr.equals("xmlns"))
                declared.put("", tag.substring(i + 1, close));
            else if (attr.startsWith("xmlns:"))
                declared.put(attr.substring(6), tag.substring(i + 1, close));
            i = close + 1;
        }
        openElements.add(name);
        namespaces.add(declared);
        onStartElement(namespaceOf(name), name, localName(name), empty);
        if (empty) {
            current = "";
            onEndElement(namespaceOf(name), name, localName(name), true);
            openElements.remove(openElements.size() - 1);
            namespaces.remove(namespaces.size() - 1);
        }
    }

    private void endElement(String name) throws CompressionException {
        if (openElements.isEmpty())
            throw invalid("end tag </" + name + "> without a start tag");
        if (!openElements.lastElement().equals(name))
            throw invalid("end tag </" + name + "> where </" + openElements.lastElement() + "> was expected");
        String uri = namespaceOf(name);
        openElements.remove(openElements.size() - 1);
        namespaces.remove(namespaces.size() - 1);
        onEndElement(uri, name, localName(name), false);
    }

    // The namespace URI of a qualified name, from the declarations in scope ("" for none).
    private String namespaceOf(String qName) {
        int colon = qName.indexOf(':');
        String prefix = colon < 0 ? "" : qName.substring(0, colon);
        if (prefix.equals("xml"))
            return "http://www.w3.org/XML/1998/namespace";
        for (int i = namespaces.size() - 1; i >= 0; i--) {
            String uri = namespaces.get(i).get(prefix);
            if (uri != null)
                return uri;
        }
        if (prefix.length() > 0)
            onMessage(1, "The namespace prefix " + prefix + " is not declared.");
        return "";
    }

    private static String localName(String qName) {
        return qName.substring(qName.indexOf(':') + 1);
    }

    // The '>' ending the markup at pos, outside quotes (and outside [...] in a document type); -1 if not there yet.
    private int markupEnd(int pos, boolean brackets) {
        char quote = 0;
        int depth = 0;
        for (int i = pos + 1; i < pending.length(); i++) {
            char c = pending.charAt(i);
            if (quote != 0) {
                if (c == quote)
                    quote = 0;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (brackets && c == '[') {
                depth++;
            } else if (brackets && c == ']') {
                depth--;
            } else if (c == '>' && depth <= 0) {
                return i;
            }
        }
        return -1;
    }

    private static String pseudoAttribute(String data, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b" + name + "\\s*=\\s*([\"'])(.*?)\\1").matcher(data);
        return m.find() ? m.group(2) : null;
    }

    private boolean startsAt(int pos, String s) {
        return pending.length() >= pos + s.length() && pending.substring(pos, pos + s.length()).equals(s);
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.' || c > 0x7F;
    }

    private int waitFor(boolean atEnd, String what) throws CompressionException {
        if (atEnd)
            throw invalid("the document ends inside " + what);
        return -1;
    }

    private String excerpt(int pos) {
        return pending.substring(pos, Math.min(pending.length(), pos + 20));
    }

    private static CompressionException invalid(String message) {
        return new CompressionException(204, "Invalid XML: " + message + ".");
    }
}
