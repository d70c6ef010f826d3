package RenvaLin;

import java.util.Base64;

/**
 * A part of a MIME multipart body: its header lines and its data. encoding -1 makes a raw part
 * whose data is written as it is, with no headers of its own.
 */
class MimePart {
    private String headers;
    private final int encoding;
    private byte[] data;

    public MimePart(String headers, int encoding, byte[] data) {
        this.headers = headers == null ? "" : headers;
        this.encoding = encoding;
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getData() {
        return data;
    }

    public String getHeaders() {
        return headers;
    }

    /** The value of the Content-Type header, "" when there is none. */
    public String getContentType() {
        String[] lines = headers.replace("\r\n", "\n").split("\n");
        for (String l : lines)
            if (l.regionMatches(true, 0, "Content-Type:", 0, 13))
                return l.substring(13).trim();
        return "";
    }

    /** Replaces the headers with a Content-Type header (none when the type is empty). */
    public void setContentType(String type) {
        headers = StringUtil2.isEmpty(type) ? "" : (type.regionMatches(true, 0, "Content-Type:", 0, 13) ? type : "Content-Type: " + type);
    }

    int getEncoding() {
        return encoding;
    }

    // The part as written in a multipart body (without its boundary line).
    byte[] encode(boolean transferEncoded) {
        ByteBuffer2 out = new ByteBuffer2();
        if (encoding < 0 && headers.length() == 0) {
            out.append(data);
            return out.toByteArray();
        }
        StringBuilder h = new StringBuilder(headers.trim());
        byte[] body = data;
        if (transferEncoded) {
            if (h.length() > 0)
                h.append("\r\n");
            h.append("Content-Transfer-Encoding: base64");
            body = Base64.getMimeEncoder().encode(data);
        }
        out.append(StringUtil2.toBytes(h.toString()));
        out.append(new byte[] { 13, 10, 13, 10 });
        out.append(body);
        return out.toByteArray();
    }

    // A part read from a multipart body: headers up to the first blank line, then the data.
    static MimePart decode(byte[] raw) {
        String text = new String(raw, java.nio.charset.StandardCharsets.ISO_8859_1);
        int split = text.indexOf("\r\n\r\n");
        int skip = 4;
        if (split < 0 || (text.indexOf("\n\n") >= 0 && text.indexOf("\n\n") < split)) {
            split = text.indexOf("\n\n");
            skip = 2;
        }
        String headers = split < 0 ? "" : text.substring(0, split);
        byte[] data = split < 0 ? raw : ByteArrays.copyRange(raw, split + skip, raw.length - split - skip);
        if (headers.toLowerCase().contains("content-transfer-encoding: base64"))
            data = Base64.getMimeDecoder().decode(data);
        return new MimePart(headers, 0, data);
    }
}
