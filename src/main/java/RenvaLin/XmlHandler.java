package RenvaLin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the handlers of the xml parts of a workbook. The part is read as text and reported element by
 * element to startElement/endElement; attribute values and texts are given as they are written in the part
 * (entities are not resolved), so that kept elements can be written back unchanged.
 * <p>
 * While an element is reported, getAttribute reads its attributes (also in endElement), getText its text
 * and getCapturedXml its markup as written. startCapture keeps the element being started as raw xml: the
 * elements inside it are not reported.
 */
public class XmlHandler {

    private String source = "";
    private Vector stack = new Vector();
    private Frame current = null;
    private int currentEnd = 0;
    private int captureDepth = -1;
    private boolean autoClose = true;
    private XmlAttributes attributes = new XmlAttributes();

    private static class Frame {
        String qName;
        String localName;
        String uri;
        int start;
        XmlAttributes attributes = new XmlAttributes();
        Hashtable prefixes;
        StringBuffer text = new StringBuffer();
    }

    protected void startElement(String uri, String localName, String qName, boolean isEmpty) {
    }

    protected void endElement(String uri, String localName, String qName, boolean isEmpty) {
    }

    public void load(ZipPackage.Entry entry) {
        load(entry.data);
    }

    public void load(byte[] data) {
        parse(decode(data));
    }

    public void load(InputStream stream) {
        try {
            load(stream.readAllBytes());
        } catch (IOException ex) {
            throw new ExcelException(ex);
        }
    }

    /**
     * Decodes the bytes of a part: UTF-8 unless a byte order mark says UTF-16.
     */
    public static String decode(byte[] data) {
        if (data == null)
            return "";
        if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF)
            return new String(data, 3, data.length - 3, StandardCharsets.UTF_8);
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE)
            return new String(data, 2, data.length - 2, StandardCharsets.UTF_16LE);
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF)
            return new String(data, 2, data.length - 2, StandardCharsets.UTF_16BE);
        return new String(data, StandardCharsets.UTF_8);
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    /**
     * Parses the xml text and reports its elements.
     */
    public void parse(String xml) {
        source = xml == null ? "" : xml;
        stack.clear();
        captureDepth = -1;
        current = null;
        int len = source.length();
        int pos = 0;
        while (pos < len) {
            int lt = source.indexOf('<', pos);
            int textEnd = lt < 0 ? len : lt;
            if (textEnd > pos && stack.size() > 0)
                ((Frame) stack.lastElement()).text.append(source, pos, textEnd);
            if (lt < 0)
                break;
            if (source.startsWith("<?", lt)) {
                pos = skipPast(lt, "?>");
            } else if (source.startsWith("<!--", lt)) {
                pos = skipPast(lt, "-->");
            } else if (source.startsWith("<![CDATA[", lt)) {
                int end = source.indexOf("]]>", lt + 9);
                if (end < 0)
                    end = len;
                if (stack.size() > 0)
                    ((Frame) stack.lastElement()).text.append(escape(source.substring(lt + 9, end)));
                pos = Math.min(len, end + 3);
            } else if (source.startsWith("<!", lt)) {
                pos = skipPast(lt, ">");
            } else if (source.startsWith("</", lt)) {
                int gt = source.indexOf('>', lt);
                if (gt < 0)
                    gt = len - 1;
                String name = source.substring(lt + 2, gt).trim();
                pos = gt + 1;
                closeElement(name, pos);
            } else {
                pos = openElement(lt);
            }
        }
        if (stack.size() > 0) {
            if (!autoClose)
                throw new ExcelException(502, "The xml part is not complete: element <" + ((Frame) stack.lastElement()).qName + "> is not closed.");
            while (stack.size() > 0)
                finish((Frame) stack.lastElement(), len, false);
        }
        current = null;
    }

    private int skipPast(int from, String end) {
        int i = source.indexOf(end, from);
        return i < 0 ? source.length() : i + end.length();
    }

    private int openElement(int lt) {
        int len = source.length();
        int i = lt + 1;
        while (i < len && !isSpace(source.charAt(i)) && source.charAt(i) != '>' && source.charAt(i) != '/')
            i++;
        Frame frame = new Frame();
        frame.qName = source.substring(lt + 1, i);
        frame.start = lt;
        boolean empty = false;
        while (i < len) {
            char c = source.charAt(i);
            if (c == '>') {
                i++;
                break;
            }
            if (c == '/' && i + 1 < len && source.charAt(i + 1) == '>') {
                empty = true;
                i += 2;
                break;
            }
            if (isSpace(c) || c == '/') {
                i++;
                continue;
            }
            int nameStart = i;
            while (i < len && !isSpace(source.charAt(i)) && source.charAt(i) != '=' && source.charAt(i) != '>' && source.charAt(i) != '/')
                i++;
            String attrName = source.substring(nameStart, i);
            while (i < len && isSpace(source.charAt(i)))
                i++;
            String value = "";
            if (i < len && source.charAt(i) == '=') {
                i++;
                while (i < len && isSpace(source.charAt(i)))
                    i++;
                if (i < len && (source.charAt(i) == '"' || source.charAt(i) == '\'')) {
                    char quote = source.charAt(i);
                    int end = source.indexOf(quote, i + 1);
                    if (end < 0)
                        end = len;
                    value = source.substring(i + 1, end);
                    i = Math.min(len, end + 1);
                } else {
                    int vs = i;
                    while (i < len && !isSpace(source.charAt(i)) && source.charAt(i) != '>')
                        i++;
                    value = source.substring(vs, i);
                }
            }
            frame.attributes.add(attrName, value);
            if (attrName.equals("xmlns") || attrName.startsWith("xmlns:")) {
                if (frame.prefixes == null)
                    frame.prefixes = new Hashtable();
                frame.prefixes.put(attrName.length() > 5 ? attrName.substring(6) : "", value);
            }
        }
        stack.add(frame);
        int colon = frame.qName.indexOf(':');
        frame.localName = colon >= 0 ? frame.qName.substring(colon + 1) : frame.qName;
        frame.uri = lookupNamespace(colon >= 0 ? frame.qName.substring(0, colon) : "");
        if (captureDepth < 0) {
            select(frame, i);
            startElement(frame.uri, frame.localName, frame.qName, empty);
        }
        if (empty)
            finish(frame, i, true);
        return i;
    }

    private void closeElement(String name, int end) {
        int index = stack.size() - 1;
        while (index >= 0 && !((Frame) stack.get(index)).qName.equals(name))
            index--;
        if (index < 0) {
            if (!autoClose)
                throw new ExcelException(502, "Unexpected end tag </" + name + "> in the xml part.");
            return;
        }
        if (index != stack.size() - 1 && !autoClose)
            throw new ExcelException(502, "Element <" + ((Frame) stack.lastElement()).qName + "> is not closed before </" + name + ">.");
        while (stack.size() - 1 > index)
            finish((Frame) stack.lastElement(), ((Frame) stack.lastElement()).start, false);
        finish((Frame) stack.lastElement(), end, false);
    }

    private void finish(Frame frame, int end, boolean empty) {
        int depth = stack.size() - 1;
        boolean report = captureDepth < 0 || captureDepth == depth;
        stack.removeElementAt(depth);
        if (report) {
            select(frame, end);
            endElement(frame.uri, frame.localName, frame.qName, empty);
        }
        if (captureDepth == depth)
            captureDepth = -1;
    }

    private void select(Frame frame, int end) {
        current = frame;
        currentEnd = end;
        attributes.copyFrom(frame.attributes);
    }

    private String lookupNamespace(String prefix) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Frame f = (Frame) stack.get(i);
            if (f.prefixes != null && f.prefixes.containsKey(prefix))
                return (String) f.prefixes.get(prefix);
        }
        return "";
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    private static String escape(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&')
                sb.append("&amp;");
            else if (c == '<')
                sb.append("&lt;");
            else if (c == '>')
                sb.append("&gt;");
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Keeps the element being started as raw xml: its inner elements are not reported, and its end
     * element gives the whole markup through getCapturedXml.
     */
    protected void startCapture() {
        if (captureDepth < 0 && current != null && stack.contains(current))
            captureDepth = stack.indexOf(current);
    }

    /**
     * The markup of the element being reported as written in the part: in endElement the whole element,
     * in startElement its start tag.
     */
    protected String getCapturedXml() {
        if (current == null)
            return "";
        return source.substring(current.start, Math.min(currentEnd, source.length()));
    }

    /** Value of an attribute of the element being reported, or "" when it has none. */
    protected String getAttribute(String name) {
        if (current == null)
            return "";
        String value = current.attributes.find(name);
        return value == null ? "" : value;
    }

    /** A boolean attribute as "1" or "0" (true/1/on are true). */
    protected String getBooleanAttribute(String name) {
        String value = getAttribute(name).trim();
        return (value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on")) ? "1" : "0";
    }

    /** The text inside the element being reported, as written in the part. */
    protected String getText() {
        return current == null ? "" : current.text.toString();
    }

    /** The live attributes of the element being reported. */
    protected XmlAttributes getAttributes() {
        return attributes;
    }
}
