/*
 * Looks up a channel request field by the key "request:field" in a static table of readField
 * formats built once in the static block. It also converts between text and bytes and starts a
 * request buffer.
 */
package RenvaLin;

import java.util.Hashtable;

/**
 * Static methods for SSH Connection Service  messages.
 */
class SshMessages extends SshMessageBase {

	private static Hashtable formats = new Hashtable();

	static {
		// channel-specific
		SystemUtils.mapPut(formats, "pty-req:terminaltype", "%s");
		// Within one request, each field's format repeats the previous field's format and appends
		// one token, so a later field's format covers every field before it, e.g.
		// terminalheightrows uses "%s,i,i".
		SystemUtils.mapPut(formats, "pty-req:terminalwidthcharacters", "%s,i");
		SystemUtils.mapPut(formats, "pty-req:terminalheightrows", "%s,i,i");
		SystemUtils.mapPut(formats, "pty-req:terminalwidthpixels", "%s,i,i,i");
		SystemUtils.mapPut(formats, "pty-req:terminalheightpixels", "%s,i,i,i,i");
		SystemUtils.mapPut(formats, "pty-req:terminalmodes", "%s,i,i,i,i,s");

		SystemUtils.mapPut(formats, "x11-req:singleconnection", "%f");
		SystemUtils.mapPut(formats, "x11-req:x11authprotocol", "%f,s");
		SystemUtils.mapPut(formats, "x11-req:x11authcookie", "%f,s,s");
		SystemUtils.mapPut(formats, "x11-req:x11screennumber", "%f,s,s,i");

		SystemUtils.mapPut(formats, "env:variablename", "%s");
		SystemUtils.mapPut(formats, "env:variablevalue", "%s,s");

		SystemUtils.mapPut(formats, "exec:command", "%s");

		SystemUtils.mapPut(formats, "exit-status:status", "%i");

		SystemUtils.mapPut(formats, "exit-signal:signalName", "%s");
		SystemUtils.mapPut(formats, "exit-signal:coreDumped", "%s,f");
		SystemUtils.mapPut(formats, "exit-signal:errorMessage", "%s,f,s");
		SystemUtils.mapPut(formats, "exit-signal:language", "%s,f,s,s");

		SystemUtils.mapPut(formats, "subsystem:subsystem", "%s");
		SystemUtils.mapPut(formats, "xon-xoff:clientcando", "%f");
		SystemUtils.mapPut(formats, "signal:signalname", "%s");
	}

	/**
	 * A field of the data of a channel request, e.g. getParam("exec", "command", data) or
	 * getParam("pty-req", "terminalwidthcharacters", data).
	 */
	public static String getParam(String request, String field, byte[] data) {
		String key = request + ":" + field;
		// Keys are compared case-insensitively by scanning every entry, so "exit-signal" with
		// "signalname" still finds "exit-signal:signalName"; an unmatched key throws
		// CompressionException 202.
		for (java.util.Enumeration e = formats.keys(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			if (k.equalsIgnoreCase(key))
				return readField(data, (String) formats.get(k));
		}
		throw new CompressionException(202, "Unknown request field " + key + ".");
	}

	public static String toText(byte[] value) {
		return StringUtil2.normalize(StringUtil2.decode(8, value));
	}

	public static byte[] toBytes(String text) {
		return StringUtil2.encode(8, StringUtil2.prepare((text)));
	}

	/**
	 * Starts at offset 0 and writes a zero int ahead of the code byte.
	 */
	public static BitBuffer newRequest(byte code) {
		BitBuffer b = new BitBuffer();
		b.setOffset(0);
		b.writeInt(0);
		b.writeByte(code);
		return b;
	}
}
