package RenvaLin;

/**
 * One e-mail address of an address list (To, Cc, Bcc...): display name, address, a
 * free-form note and the list type it belongs to.
 */
public class AddressEntry {
	private String displayName;
	private String address;
	private String note;
	private int type;

	public AddressEntry(String displayName, String address, String note, int type) {
		this.displayName = displayName == null ? "" : displayName;
		this.address = address == null ? "" : address;
		this.note = note == null ? "" : note;
		this.type = type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAddress() {
		return address;
	}

	public String getNote() {
		return note;
	}

	public int getType() {
		return type;
	}

	/**
	 * The address as written in a header: "Name" <address>, or the bare address without a name.
	 * The display name is kept as the tokenizer read it, escapes included, so it is not escaped again.
	 */
	public String getFullAddress() {
		if (displayName.length() == 0) return address;
		return "\"" + displayName + "\" <" + address + ">";
	}

	public String toString() {
		return getFullAddress();
	}
}
