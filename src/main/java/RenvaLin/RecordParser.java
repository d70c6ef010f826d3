package RenvaLin;

import java.util.Vector;

/** Splits bytes into consecutive records, each decoded by the object its factory makes for its type. */
class RecordParser {
    /** The records in length bytes of data from offset (cut at the end of data). */
    public static Vector parse(byte[] data, int offset, int length, RecordFactory factory) {
        Vector records = new Vector();
        int end = (int) Math.min((long) offset + length, data.length);
        while (offset < end) {
            int size = RecordBase.sizeAt(data, offset, end);
            if (size < RecordBase.HEADER_SIZE || offset + size > end)
                throw new CompressionException(1014, "Truncated record at offset " + offset + ".");
            RecordBase record = factory.create(data[offset] & 0xFF);
            record.decode(StringUtil2.subArray(data, offset, size));
            records.add(record);
            offset += size;
        }
        return records;
    }
}
