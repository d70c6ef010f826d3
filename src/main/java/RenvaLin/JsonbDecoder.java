/*
 * Converts a binary JSON value into JSON text. decode reads a leading type byte, records the
 * position after it, and hands the rest to readValue. readValue sends container types to
 * readContainer and all other types to readScalar. The result is wrapped in a JsonbDocument and
 * written out as JSON. The encoding, the list of recorded offsets and the index into that list are
 * static fields shared by every caller, so decode is synchronized and resets them at the start of
 * each call.
 */
package RenvaLin;

import java.util.ArrayList;

public class JsonbDecoder{
	public static String encoding;
	public static ArrayList<Integer> offsets = new ArrayList<Integer>();
	public static int index = 0;
	public static synchronized String decode(byte[] data, int offset, int length, String encoding) throws Exception {
		JsonbBuffer buffer = new JsonbBuffer(data, offset, length);
		index = 0;
		JsonbDecoder.encoding = encoding;
		offsets.clear();
		byte type = buffer.readByte();
		offsets.add(buffer.getPosition());
		// The type byte has been consumed, so the value has one byte fewer to work with.
		int remaining = length - 1;
		JsonbValue value = readValue(type, buffer, remaining);
		JsonbDocument reader = new JsonbDocument(value, encoding);
		StringBuilder sb = new StringBuilder();
		JsonbDocument.appendJson(sb, reader);
		return sb.toString();
	}

	protected static JsonbValue readValue(byte type, JsonbBuffer buffer, int remaining) throws Exception {
		JsonbValue value = null;
		// Type codes 0 to 3 are containers: even codes use 2-byte count and size fields, odd codes
		// use 4-byte ones; any other code is read as a scalar.
		switch (type) {
		case 0:
			value = readContainer(JsonbType.OBJECT, buffer, remaining, false);
			break;
		case 1:
			value = readContainer(JsonbType.OBJECT, buffer, remaining, true);
			break;
		case 2:
			value = readContainer(JsonbType.ARRAY, buffer, remaining, false);
			break;
		case 3:
			value = readContainer(JsonbType.ARRAY, buffer, remaining, true);
			break;
		default:
			value = readScalar(type, buffer, remaining);
			break;
		}
		return value;
	}
	protected static JsonbValue readScalar(byte type, JsonbBuffer buffer, int remaining) throws Exception {
		JsonbValue jsonValue = null;
		switch (type) {
		case 4: // NULL and BOOL
			// Each size check compares the bytes still available with the width the type needs
			// before anything is read.
			if (remaining < 1) throw new Exception("JSON wrapper: Invalid JSONB literal length.");
			switch (buffer.readByte()) {
			case 0:
				jsonValue = new JsonbValue(JsonbType.LITERAL_NULL);
				break;
			case 1:
				jsonValue = new JsonbValue(JsonbType.LITERAL_TRUE);
				break;
			case 2:
				jsonValue = new JsonbValue(JsonbType.LITERAL_FALSE);
				break;
			default:
				throw new Exception("JSON wrapper: Invalid JSONB literal value.");
			}
			break;
		case 5: // INT16
			if (remaining < 2) throw new Exception("JSON wrapper: Invalid JSONB int16 length.");
			jsonValue = new JsonbValue(JsonbType.INT, buffer.readInt16());
			break;
		case 6: // UINT16
			if (remaining < 2) throw new Exception("JSON wrapper: Invalid JSONB uint16 length.");
			// Unsigned values are read with the same readers as signed ones and are told apart
			// only by the UINT type.
			jsonValue = new JsonbValue(JsonbType.UINT, buffer.readInt16());
			break;
		case 7: // INT32
			if (remaining < 4) throw new Exception("JSON wrapper: Invalid JSONB int32 length.");
			jsonValue = new JsonbValue(JsonbType.INT, buffer.readInt32());
			break;
		case 8: // UINT32
			if (remaining < 4) throw new Exception("JSON wrapper: Invalid JSONB uint32 length.");
			jsonValue = new JsonbValue(JsonbType.UINT, buffer.readInt32());
			break;
		case 9: // INT64
			if (remaining < 8) throw new Exception("JSON wrapper: Invalid JSONB int64 length.");
			jsonValue = new JsonbValue(JsonbType.INT, buffer.readInt64());
			break;
		case 10: // UINT64
			if (remaining < 8) throw new Exception("JSON wrapper: Invalid JSONB uint64 length.");
			jsonValue = new JsonbValue(JsonbType.UINT, buffer.readInt64());
			break;
		case 11: { // DOUBLE
			if (remaining < 8) throw new Exception("JSON wrapper: Invalid JSONB double length.");
			byte[] byte8 = buffer.readBytes(8);
			jsonValue = new JsonbValue(PacketReader.toDouble(byte8));
			break;
		}
		case 12: { // STRING
			int[] strLength = {0};
			byte[] sizeOfLength = {0};
			readVarLength(buffer, remaining, strLength, sizeOfLength);
			// The declared length plus the bytes used to encode it must fit in what remains; a
			// 150-byte string with a 2-byte length needs remaining of at least 152.
			if (remaining < strLength[0] + sizeOfLength[0])
				throw new Exception("JSON wrapper: Invalid JSONB string length.");
			jsonValue = new JsonbValue(buffer, strLength[0]);
			break;
		}
		case 15: { // OPAQUE
			if (remaining < 1)
				throw new Exception("JSON wrapper: Invalid JSONB opaque length.");
			byte subtype = buffer.readByte();
			int[] opaqueLength = {0};
			byte[] sizeOfLength = {0};
			// The subtype byte has already been read, so the length may use one byte fewer.
			readVarLength(buffer, remaining - 1, opaqueLength, sizeOfLength);
			if (remaining < 1 + opaqueLength[0] + sizeOfLength[0])
				throw new Exception("JSON wrapper: Invalid JSONB opaque length.");
			jsonValue = new JsonbValue(subtype, buffer, opaqueLength[0]);
			break;
		}
		default:
			throw new Exception("JSON wrapper: Invalid JSONB scalar type.");
		}
		return jsonValue;
	}
	/**
	 * Width of the count and size fields: 2 bytes for small containers, 4 for large ones.
	 */
	protected static int countWidth(boolean total4bytes) {
		return total4bytes ? 4 : 2;
	}
	protected static int readCount(JsonbBuffer buffer, boolean total4bytes) {
		return total4bytes ? buffer.readInt32() : buffer.readInt16();
	}
	/**
	 * Bytes per key entry in an object header: 4 for small containers, 6 for large ones; value
	 * entries below use 3 and 5.
	 */
	protected static int keyEntrySize(boolean total4bytes) {
		return total4bytes ? 6 : 4;
	}
	protected static int valueEntrySize(boolean total4bytes) {
		return total4bytes ? 5 : 3;
	}
	private static JsonbValue readContainer(final JsonbType type, final JsonbBuffer buffer,
			int remaining, boolean total4bytes) throws Exception {
		final int cw = countWidth(total4bytes);
		if (remaining < cw * 2)
			throw new Exception("JSON wrapper: Invalid JSON array or object length.");
		// Position just after the type byte, saved so the buffer can be put back there after
		// reading the header.
		int offset4temp = offsets.get(index);
		int count = readCount(buffer, total4bytes);
		int totalLen = readCount(buffer, total4bytes);
		// Rewinds so that the JsonbValue built below reads the header from its start.
		buffer.setPosition(offset4temp);
		if (totalLen > remaining) {
			throw new Exception("JSON wrapper: Invalid JSON array or object length.");
		}
		// The header, plus one key entry per member (objects only) and one value entry per
		// element, must fit in the declared size; a small object with 3 members needs 4 + 3*4 +
		// 3*3 = 25 bytes.
		int minRequiredLength = cw * 2;
		if (type == JsonbType.OBJECT) {
			minRequiredLength += count * keyEntrySize(total4bytes);
		}
		minRequiredLength += count * valueEntrySize(total4bytes);
		if (minRequiredLength > totalLen) {
			throw new Exception("JSON wrapper: Invalid JSON array or object length.");
		}
		return new JsonbValue(type, buffer, totalLen, count, total4bytes);
	}
	private static void readVarLength(final JsonbBuffer buffer, final int maxLen, final int[] out_data, final byte[] out_lenUsed)
			throws Exception {
		int result = 0;
		// Reads at most maxLen bytes, and each byte contributes its low 7 bits, least significant
		// group first; 0x96 0x01 gives 22 + 1*128 = 150 using 2 bytes.
		for (int i = 0; i < maxLen; i++) {
			byte b = buffer.readByte();
			result |= (b & 0x7f) << 7 * i;
			if ((b & 0x80) == 0) {
				// The highest bit in this byte is 0, so we have read the last byte of
				// variable length input.
				out_lenUsed[0] = (byte)(i + 1);
				out_data[0] = result;
				return;
			}
		}
		// Reached when no terminating byte appears within maxLen bytes, which includes the case
		// where maxLen is 0.
		throw new Exception("JSON wrapper: Invalid variable length encoding.");
	}
}
