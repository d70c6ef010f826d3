package RenvaLin;

import java.util.Vector;

/**
 * Builds and parses MIME multipart bodies (multipart/signed and multipart/encrypted of PGP/MIME):
 * encode joins the parts under a new boundary; parse splits data by the boundary of the content
 * type. With includeHeaders the encoded data starts with its own MIME-Version and Content-Type
 * headers.
 */
class MimeBuilder {
    private final Vector parts = new Vector();
    private final Object owner;
    private boolean includeHeaders = true;
    private boolean boundaryUnquoted;
    private boolean transferEncoded;
    private String boundary = "";
    private String contentType = "";
    private byte[] data = new byte[0];
    private byte[] encoded = new byte[0];

    public MimeBuilder(Object settings, Object owner) {
        this.owner = owner;
    }

    public Vector getParts() {
        return parts;
    }

    public MimePart getPart(int index) {
        if (index < 0 || index >= parts.size())
            throw new CompressionException(0, "The MIME data has no part " + index + ".");
        return (MimePart) parts.get(index);
    }

    public void setIncludeHeaders(boolean include) {
        includeHeaders = include;
    }

    public void setBoundaryUnquoted(boolean unquoted) {
        boundaryUnquoted = unquoted;
    }

    public void setTransferEncoded(boolean encoded) {
        transferEncoded = encoded;
    }

    public String getBoundary() {
        return boundary;
    }

    public void setContentType(String type) {
        contentType = type == null ? "" : type;
    }

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getEncodedData() {
        return encoded;
    }

    public void encode() {
        boundary = "----=_Part_" + StringUtil2.toHex(KeyUtil.randomBytes(12));
        ByteBuffer2 out = new ByteBuffer2();
        if (includeHeaders) {
            String q = boundaryUnquoted ? "" : "\"";
            out.append(StringUtil2.toBytes("MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=" + q + boundary + q + "\r\n\r\n"));
        }
        for (int i = 0; i < parts.size(); i++) {
            out.append(StringUtil2.toBytes("--" + boundary + "\r\n"));
            out.append(((MimePart) parts.get(i)).encode(transferEncoded));
            out.append(new byte[] { 13, 10 });
        }
        out.append(StringUtil2.toBytes("--" + boundary + "--\r\n"));
        encoded = out.toByteArray();
    }

    public void parse() {
        boundary = boundaryOf(contentType);
        if (boundary.length() == 0)
            throw new CompressionException(0, "The content type has no MIME boundary.");
        parts.clear();
        byte[] delimiter = StringUtil2.toBytes("--" + boundary);
        int pos = indexOf(data, delimiter, 0);
        if (pos < 0)
            throw new CompressionException(0, "The MIME boundary was not found in the data.");
        while (true) {
            int lineEnd = pos + delimiter.length;
            if (lineEnd + 1 < data.length && data[lineEnd] == '-' && data[lineEnd + 1] == '-')
                break;
            while (lineEnd < data.length && data[lineEnd] != '\n')
                lineEnd++;
            int start = lineEnd + 1;
            int next = indexOf(data, delimiter, start);
            if (next < 0)
                throw new CompressionException(0, "The MIME data ends before its closing boundary.");
            int end = next;
            if (end > start && data[end - 1] == '\n')
                end--;
            if (end > start && data[end - 1] == '\r')
                end--;
            parts.add(MimePart.decode(ByteArrays.copyRange(data, start, end - start)));
            pos = next;
        }
    }

    private static String boundaryOf(String contentType) {
        String lower = contentType.toLowerCase();
        int i = lower.indexOf("boundary=");
        if (i < 0)
            return "";
        String b = contentType.substring(i + 9).trim();
        if (b.startsWith("\"")) {
            int end = b.indexOf('"', 1);
            return end < 0 ? b.substring(1) : b.substring(1, end);
        }
        int end = 0;
        while (end < b.length() && b.charAt(end) != ';' && !Character.isWhitespace(b.charAt(end)))
            end++;
        return b.substring(0, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
