package RenvaLin;

import java.util.Vector;

/**
 * Goes over records of a client component's response: next() moves to the next one, whose
 * values are read with get(name) and whose binary data with getData().
 */
public class DataCursor {
	private final Vector<AttributeReader> records = new Vector<AttributeReader>();
	private final Vector<byte[]> data = new Vector<byte[]>();
	private int position = -1;

	/** A cursor over count records (all when count is below 0) from offset of those the options accept. */
	public DataCursor(Vector<AttributeReader> all, Vector<byte[]> allData, CursorOptions options, int offset, int count) {
		CursorOptions o = options == null ? new CursorOptions() : options;
		int seen = 0;
		for (int i = 0; i < all.size(); i++) {
			AttributeReader r = all.get(i);
			if (!o.accepts(r.get("type"))) continue;
			if (seen++ < offset) continue;
			if (count >= 0 && records.size() >= count) break;
			records.add(r);
			data.add(o.isIncludeData() ? allData.get(i) : null);
		}
	}

	public int size() {
		return records.size();
	}

	public boolean next() {
		if (position + 1 >= records.size()) {
			position = records.size();
			return false;
		}
		position++;
		return true;
	}

	public void rewind() {
		position = -1;
	}

	private void check() {
		if (position < 0 || position >= records.size())
			throw new CompressionException(212, "The cursor is not on a record.");
	}

	/** A value of the current record. */
	public String get(String name) {
		check();
		return records.get(position).get(name);
	}

	public AttributeReader getRecord() {
		check();
		return records.get(position);
	}

	/** The binary data of the current record, null when it has none or the options leave it out. */
	public byte[] getData() {
		check();
		return data.get(position);
	}
}
