package RenvaLin;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * An OFTP Start File (SFID, 'H') command as received: the virtual file's name, date, time, user
 * data, destination and originator (RFC 5024 5.3.3 for version 2 and later, RFC 2204 layout with
 * 6-digit date and time before), and the hash of the file once it has been received.
 */
class StartFileCommand {
    private String name = "";
    private String date = "";
    private String time = "";
    private String userData = "";
    private String destination = "";
    private String originator = "";
    private byte[] firstBytes = new byte[0];

    public StartFileCommand() {
    }

    /** Parses the SFID command at pos in data (data[pos] is 'H'). */
    public StartFileCommand(byte[] data, int pos, int version) {
        if (data[pos] != 'H')
            throw new CompressionException(1014, "Not an OFTP Start File command: '" + (char) data[pos] + "'.");
        name = StringUtil2.readString(data, pos + 1, 26).trim();
        if (version >= 2) {
            date = StringUtil2.readString(data, pos + 30, 8);
            time = StringUtil2.readString(data, pos + 38, 10);
        } else {
            date = StringUtil2.readString(data, pos + 36, 6);
            time = StringUtil2.readString(data, pos + 42, 6);
        }
        userData = StringUtil2.readString(data, pos + 48, 8).trim();
        destination = StringUtil2.readString(data, pos + 56, 25).trim();
        originator = StringUtil2.readString(data, pos + 81, 25).trim();
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    /** The user data field. */
    public String getUserData() {
        return userData;
    }

    public String getDestination() {
        return destination;
    }

    public String getOriginator() {
        return originator;
    }

    /** The hash of the received file (EERPHSH), empty before it is known. */
    public byte[] getFirstBytes() {
        return firstBytes;
    }

    public void setFirstBytes(byte[] hash) {
        this.firstBytes = hash == null ? new byte[0] : hash;
    }

    /**
     * The virtual file date and time (CCYYMMDD and HHMMSScccc, or YYMMDD and HHMMSS) taken in the
     * given time zone, as an ISO 8601 text with its offset (e.g. 2024-05-01T10:20:30.1234+02:00).
     */
    public static String translate(String date, String time, String timezone) {
        date = date == null ? "" : date.trim();
        time = time == null ? "" : time.trim();
        if (date.length() == 6)
            date = (Integer.parseInt(date.substring(0, 2)) < 70 ? "20" : "19") + date;
        if (date.length() != 8 || (time.length() != 6 && time.length() != 10) || !(date + time).matches("[0-9]+"))
            throw new CompressionException(202, "Invalid OFTP date/time: \"" + date + "\" \"" + time + "\".");
        LocalDateTime t = LocalDateTime.of(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)),
                Integer.parseInt(date.substring(6, 8)), Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2, 4)),
                Integer.parseInt(time.substring(4, 6)));
        ZoneId zone = timezone == null || timezone.trim().length() == 0 ? ZoneId.of("UTC") : ZoneId.of(timezone.trim());
        String s = t.atZone(zone).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        if (time.length() == 10) {
            int plus = Math.max(s.lastIndexOf('+'), Math.max(s.lastIndexOf('Z'), s.lastIndexOf('-')));
            s = s.substring(0, plus) + "." + time.substring(6) + s.substring(plus);
        }
        return s;
    }
}
