package RenvaLin;

import java.util.Vector;

/** A functional group of an EDI interchange: its header segment and the transactions in it. */
public class Group {
	private final Segment header;
	private final Vector transactions = new Vector();

	public Group(Segment header) {
		this.header = header;
	}

	public Segment getHeader() {
		return header;
	}

	/** The value of an element of the group header. */
	public String getValue(int index) {
		return header == null ? "" : header.getValue(index);
	}

	public Vector getTransactions() {
		return transactions;
	}
}
