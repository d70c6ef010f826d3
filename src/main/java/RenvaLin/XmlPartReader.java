package RenvaLin;

import java.util.Vector;

/**
 * Pull reader of one xml part of a workbook package (workbook.xml, its relationships, a sheet, the
 * styles). parser.open(path) selects the part; each parser.readNext() reads up to the next tag and
 * reports it to startElement or endElement (an empty element to both), false at the end of the part;
 * read() reads the rest of it. While an element is reported, attributes holds its attributes (names
 * matched by qualified or local name, values as written in the part), and text collects the character
 * data read while capturing is set (entities left as written). Element names are reported without
 * their namespace prefix.
 */
class XmlPartReader {
    protected SheetSource source;
    protected Object lock;
    protected Parser parser = new Parser();
    protected XmlAttributes attributes = new XmlAttributes();
    protected StringBuffer text = new StringBuffer();
    protected boolean capturing = false;

    /**
     * @param source the package the parts are read from
     * @param lock   the object reads of the package synchronize on (the reader itself when null)
     */
    public XmlPartReader(SheetSource source, Object lock) {
        this.source = source;
        this.lock = lock == null ? this : lock;
    }

    public void startElement(String name, boolean empty) {
    }

    public void endElement(String name, boolean empty) {
    }

    /** Reads the rest of the part. */
    public void read() {
        while (parser.readNext()) {
        }
    }

    protected class Parser {
        private String path = "";
        private String xml = "";
        private int pos = 0;
        private Vector open = new Vector();

        /** Selects the part with the path (for example "xl/workbook.xml") and starts reading it from its beginning. */
        public void open(String path) {
            byte[] data;
            synchronized (lock) {
                data = source.getPart(path);
            }
            this.path = path;
            xml = XmlHandler.decode(data);
            pos = 0;
            open.clear();
        }

        public String getPath() {
            return path;
        }

        /** Reads up to the next start or end tag and reports it; false at the end of the part. */
        public boolean readNext() {
            int len = xml.length();
            while (pos < len) {
                int lt = xml.indexOf('<', pos);
                int end = lt < 0 ? len : lt;
                if (capturing && end > pos)
                    text.append(xml, pos, end);
                if (lt < 0) {
                    pos = len;
                    break;
                }
                if (xml.startsWith("<?", lt)) {
                    pos = skipPast(lt, "?>");
                } else if (xml.startsWith("<!--", lt)) {
                    pos = skipPast(lt, "-->");
                } else if (xml.startsWith("<![CDATA[", lt)) {
                    int close = xml.indexOf("]]>", lt + 9);
                    if (close < 0)
                        close = len;
                    if (capturing)
                        text.append(ExcelUtils.escapeXml(xml.substring(lt + 9, close)));
                    pos = Math.min(len, close + 3);
                } else if (xml.startsWith("<!", lt)) {
                    pos = skipPast(lt, ">");
                } else if (xml.startsWith("</", lt)) {
                    int gt = xml.indexOf('>', lt);
                    if (gt < 0)
                        gt = len - 1;
                    pos = gt + 1;
                    String name = localName(xml.substring(lt + 2, gt).trim());
                    attributes.clear();
                    for (int i = open.size() - 1; i >= 0; i--) {
                        Object[] frame = (Object[]) open.get(i);
                        if (frame[0].equals(name)) {
                            attributes.copyFrom((XmlAttributes) frame[1]);
                            open.setSize(i);
                            break;
                        }
                    }
                    endElement(name, false);
                    return true;
                } else {
                    readStartTag(lt);
                    return true;
                }
            }
            return false;
        }

        private void readStartTag(int lt) {
            int len = xml.length();
            int i = lt + 1;
            while (i < len && !isSpace(xml.charAt(i)) && xml.charAt(i) != '>' && xml.charAt(i) != '/')
                i++;
            String name = localName(xml.substring(lt + 1, i));
            attributes.clear();
            boolean empty = false;
            while (i < len) {
                char c = xml.charAt(i);
                if (c == '>') {
                    i++;
                    break;
                }
                if (c == '/' && i + 1 < len && xml.charAt(i + 1) == '>') {
                    empty = true;
                    i += 2;
                    break;
                }
                if (isSpace(c) || c == '/') {
                    i++;
                    continue;
                }
                int nameStart = i;
                while (i < len && !isSpace(xml.charAt(i)) && xml.charAt(i) != '=' && xml.charAt(i) != '>' && xml.charAt(i) != '/')
                    i++;
                String attrName = xml.substring(nameStart, i);
                while (i < len && isSpace(xml.charAt(i)))
                    i++;
                String value = "";
                if (i < len && xml.charAt(i) == '=') {
                    i++;
                    while (i < len && isSpace(xml.charAt(i)))
                        i++;
                    if (i < len && (xml.charAt(i) == '"' || xml.charAt(i) == '\'')) {
                        int close = xml.indexOf(xml.charAt(i), i + 1);
                        if (close < 0)
                            close = len;
                        value = xml.substring(i + 1, close);
                        i = Math.min(len, close + 1);
                    }
                }
                attributes.add(attrName, value);
            }
            pos = i;
            if (!empty) {
                XmlAttributes kept = new XmlAttributes();
                kept.copyFrom(attributes);
                open.add(new Object[] { name, kept });
            }
            startElement(name, empty);
            if (empty)
                endElement(name, true);
        }

        private int skipPast(int from, String end) {
            int i = xml.indexOf(end, from);
            return i < 0 ? xml.length() : i + end.length();
        }
    }

    private static String localName(String qName) {
        int colon = qName.indexOf(':');
        return colon >= 0 ? qName.substring(colon + 1) : qName;
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }
}
