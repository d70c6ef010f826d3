package RenvaLin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * ASN.1 Time: CHOICE { utcTime UTCTime, generalTime GeneralizedTime }; text holds the encoded time.
 */
class Asn1Time extends AbstractRecord {
    static final int UTC_TIME = 23;
    static final int GENERALIZED_TIME = 24;
    String text = "";

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        w.write(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        w.wrap(tag != 0 ? tag : flags);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        if (flags != UTC_TIME && flags != GENERALIZED_TIME)
            throw new CompressionException(446, "Error decoding: a time was expected, found tag 0x"
                    + Integer.toHexString(flags) + ".");
        int pos = super.parse(buf, offset);
        if (decoded) {
            text = new String(content, java.nio.charset.StandardCharsets.ISO_8859_1);
            getDate();
        }
        return pos;
    }

    /** The time; UTCTime years 50-99 are 1950-1999. */
    public Date getDate() throws CompressionException {
        boolean utc = flags == UTC_TIME;
        String t = text;
        if (!t.endsWith("Z"))
            throw new CompressionException(446, "Error decoding: time not in UTC: " + t);
        t = t.substring(0, t.length() - 1);
        String fraction = "";
        int dot = t.indexOf('.');
        if (!utc && dot > 0) {
            fraction = t.substring(dot + 1);
            t = t.substring(0, dot);
        }
        String pattern = utc ? (t.length() == 10 ? "yyMMddHHmm" : "yyMMddHHmmss") : "yyyyMMddHHmmss";
        if (t.length() != pattern.length() || !t.chars().allMatch(Character::isDigit)
                || !fraction.chars().allMatch(Character::isDigit))
            throw new CompressionException(446, "Error decoding: malformed time: " + text);
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (utc) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set(1950, 0, 1);
            f.set2DigitYearStart(c.getTime());
        }
        try {
            long ms = f.parse(t).getTime();
            if (fraction.length() > 0)
                ms += Math.round(Double.parseDouble("0." + fraction) * 1000);
            return new Date(ms);
        } catch (ParseException e) {
            throw new CompressionException(446, "Error decoding: malformed time: " + text);
        }
    }
}
