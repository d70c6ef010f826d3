package RenvaLin;

/**
 * Which records of a client component's response a cursor goes over: those of one kind
 * ("" for all; a kind is the record's "type": "header", "message" or "payload") and whether
 * the binary data of payloads is included.
 */
public class CursorOptions {
	private String kind = "";
	private boolean includeData = true;

	public CursorOptions() {
	}

	public CursorOptions(String kind, boolean includeData) {
		this.kind = kind == null ? "" : kind;
		this.includeData = includeData;
	}

	public String getKind() {
		return kind;
	}

	public boolean isIncludeData() {
		return includeData;
	}

	/** Whether a record of this kind is one the cursor goes over. */
	public boolean accepts(String recordKind) {
		return kind.length() == 0 || kind.equalsIgnoreCase(recordKind);
	}
}
