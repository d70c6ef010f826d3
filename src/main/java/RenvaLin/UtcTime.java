package RenvaLin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * An ASN.1 UTCTime or GeneralizedTime; getTime gives it as yyyy-MM-dd HH:mm:ss (UTC).
 */
class UtcTime extends Asn1Time {
    public UtcTime() {
    }

    /** The time of the hex text of its encoded characters (the value of a UTCTime element). */
    public UtcTime(String hexValue) {
        text = new String(Hex.decode(hexValue), StandardCharsets.ISO_8859_1);
        // UTCTime has a two-digit year: yyMMddHHmm[ss]Z
        flags = text.length() <= 13 ? UTC_TIME : GENERALIZED_TIME;
        decoded = true;
    }

    /** Decodes the whole encoding of a time element. */
    public void decodeFrom(byte[] encoded) throws CompressionException {
        decode(encoded);
    }

    public String getTime() throws CompressionException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(getDate());
    }
}
