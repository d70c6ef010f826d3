/*
 * A message packet carrying a name, an optional packet id, a payload and a list of named
 * properties. One constructor builds a record that toBytes writes out; the other parses received
 * bytes. User properties are stored under the name "UserProperty" as "key:value" text, and the
 * flagged setting decides whether a property block is written and skipped.
 */
package RenvaLin;

public class MessageRecord extends MqttPacket {
	private int type;
	private long timestamp;
	private byte[] payload = ByteArrays.EMPTY_BYTES;
	private boolean flagged = false;
	private String name;
	private StringList names = new StringList();
	private StringList values = new StringList();

	public MessageRecord(boolean dup, int qos, boolean retain, String name, int packetId, byte[] payload) {
		super(3);
		// The duplicate flag is kept only when qos is non-zero, and a packet id is written only
		// for qos above zero.
		super.setDup(qos != 0 && dup);
		super.setQos(qos);
		super.setRetain(retain);
		super.writeString(name);
		if (qos > 0) {
			super.writeShort(packetId);
		}
		this.payload = payload;
		super.setPacketId(packetId);
		this.name = name;
		this.type = -1;
	}

	public MessageRecord(byte[] data) {
		super(data);
		this.name = super.readString();
		if (this.getQos() > 0) {
			super.setPacketId(super.readUnsignedShort());
		}
		// Parsed records get type 6 for qos 2 and 5 otherwise; built records start at -1.
		this.type = this.getQos() == 2 ? 6 : 5;
	}

	public String getName() {
		return this.name;
	}

	public int getType() {
		return this.type;
	}

	public boolean isDuplicate() {
		return this.isDup();
	}

	public boolean isRetained() {
		return this.isRetain();
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public void extractUserProperties(StringList outNames, StringList outValues) {
		outNames.clear();
		outValues.clear();
		for (int i = 0; i < this.names.size(); ++i) {
			// Example: a stored value "color:red" yields name "color" and value "red"; missing
			// parts become empty strings.
			if (!StringUtil2.textEquals(this.names.get(i), "UserProperty")) continue;
			String[] parts = StringUtil2.split(this.values.get(i), ":", true, false);
			outNames.add(parts.length > 0 ? parts[0] : "");
			outValues.add(parts.length > 1 ? parts[1] : "");
		}
	}

	public byte[] buildPayload() {
		super.seekPayload();
		// Skips the length-prefixed name, the packet id when qos is above zero, and, when flagged,
		// the property block with its length prefix, then returns what remains. Example: remaining
		// 20 with name length 5 leaves 13, a packet id leaves 11, and a 3-byte property block with
		// a 1-byte prefix leaves 7.
		int remaining = this.getRemainingLength();
		int nameLength = super.readUnsignedShort();
		super.readBytes(nameLength);
		remaining -= nameLength + 2;
		if (this.getQos() > 0) {
			super.readUnsignedShort();
			remaining -= 2;
		}
		if (this.flagged) {
			int start = super.getPosition();
			super.readBytes(super.decodeRemainingLength());
			remaining -= super.getPosition() - start;
		}
		return super.readBytes(remaining);
	}

	public void setType(int type) {
		this.type = type;
		this.timestamp = System.currentTimeMillis();
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public void setUserProperties(StringList newNames, StringList newValues) {
		this.names.clear();
		this.values.clear();
		if (newNames == null || newValues == null) {
			return;
		}
		for (int i = 0; i < newNames.size(); ++i) {
			this.names.add(newNames.get(i));
			this.values.add(newValues.get(i));
		}
	}

	public void replaceUserProperties(StringList newNames, StringList newValues) {
		// Walks backwards so that removing an entry does not shift the entries not yet visited.
		for (int i = this.names.size() - 1; i >= 0; --i) {
			if (!StringUtil2.textEquals(this.names.get(i), "UserProperty")) continue;
			this.names.remove(i);
			this.values.remove(i);
		}
		for (int j = 0; j < newNames.size(); ++j) {
			this.names.add("UserProperty");
			this.values.add(newNames.get(j) + ":" + newValues.get(j));
		}
	}

	@Override
	public byte[] toBytes() {
		if (this.getRemainingLength() < 0) {
			if (this.flagged) {
				// Properties are written before the payload, in the same order buildPayload skips
				// them.
				BitBuffer buffer = new BitBuffer();
				Mqtt5Properties.writeProperties(buffer, this.names, this.values);
				super.writePayload(buffer.toByteArray());
			}
			super.writePayload(this.payload);
		}
		return super.toBytes();
	}
}
