/*
 * Models one WebSocket frame for both sending and receiving. The sending constructor cuts a
 * payload into a first frame plus continuation subframes no larger than maxFrameSize, and encode
 * writes one frame's header and payload. parse is an incremental state machine (0 first byte, 1
 * length byte, 2 extended length, 3 mask key, 4 payload, 5 continuation frames, 6 complete). It
 * keeps its state between calls and returns the offset it has consumed up to. A fragmented message
 * keeps its continuation frames as subframes, whose payloads encodeAll and encodeLast join.
 * Version 0 switches to a headerless framing that uses marker bytes.
 */
package RenvaLin;

import java.util.Vector;

class WebSocketFrame 
	extends BaseState
{
	/**
	 * Current step of parse; 5 means continuation frames are awaited and 6 means the frame is
	 * complete.
	 */
	private int parseState = 0;
	
	private boolean fin = false;
	private boolean rsv1 = false;
	private boolean rsv2 = false;
	private boolean rsv3 = false;
	private int opcode = 0;
	private boolean masked = false;
	private long payloadLength = 0;
	private byte[] maskKey = EMPTY;
	
	private byte[] payload = EMPTY;
	private Vector subFrames = new Vector()    ;
	private int version = 13;
	
	public WebSocketFrame() {	
	}
	
	public WebSocketFrame(int version, int opcode, boolean masked, byte[] origin, int begin, int optimalLength, int maxFrameSize)
	{
		this.version = version;
		this.opcode = opcode;
		int ud = 0;
		
		if (this.version == 0) {
			payload = StringUtil2.subArray(origin, begin, optimalLength);
			return;
		} 
		
		// A maxFrameSize of zero or less disables splitting. Example: 10 bytes with maxFrameSize 4
		// give this frame 4 bytes with fin false, plus subframes of 4 and 2 bytes with opcode 0,
		// the last one marked final.
		ud = maxFrameSize > 0 ? Math.min(optimalLength, maxFrameSize) : optimalLength;
		payload = StringUtil2.subArray(origin, begin, ud);
		payloadLength = ud;
		begin += ud;
		optimalLength -= ud;
		this.masked = masked;
		
		if (this.masked) {
			// Each frame, including each subframe, draws its own random 4-byte key.
			maskKey = KeyUtil.randomBytes(4);
		}
		
		// Subframes are built with opcode 0, so this branch runs only for the first frame and the
		// recursion never splits further.
		if (this.opcode != 0) {
			this.fin = optimalLength <= 0;
			WebSocketFrame lastFrame = null;
			
			// split the remaining data into continuation frames
			while (optimalLength > 0) {
				ud = maxFrameSize > 0 ? Math
						.min(optimalLength, maxFrameSize) : optimalLength;
				lastFrame = new WebSocketFrame(this.version, 0, this.masked,
						origin, begin, ud, maxFrameSize);
				subFrames.add(lastFrame);
				begin += ud;
				optimalLength -= ud;
			}
			
			if (lastFrame != null) {
				lastFrame.fin = true;
			}
		}
	}
	
	public void reset()
	{
		parseState = 0;
		fin = false;
		rsv1 = false;
		rsv2 = false;
		rsv3 = false;
		opcode = 0;
		masked = false;
		payloadLength = 0;
		maskKey = EMPTY;
		payload = EMPTY;
		subFrames.clear();
	}
	
	/**
	 * Clears this payload and, recursively, only the last subframe's payload.
	 */
	public void clearPayload()
	{
		payload = EMPTY;
		if (getSubFrameCount() > 0) {
			getSubFrame(getSubFrameCount() - 1).clearPayload();
		}
	}
	
	public void setFinal(boolean flag)
	{
		if (subFrames.size() > 0) {
			((WebSocketFrame) subFrames.elementAt(subFrames.size() - 1))
					.fin = flag;
		} else {
			fin = flag;
		}
	}
	
	/**
	 * While continuation frames are pending, reports data if the first frame or the latest
	 * subframe already holds some.
	 */
	public boolean hasPayload()
	{
		if (isComplete()) {
			return true;
		} else if (parseState == 5) {
			if (payload != null && payload.length > 0) {
				return true;
			} else if (getSubFrameCount() > 0) {
				return getSubFrame(getSubFrameCount() - 1).hasPayload();
			}
		}
		
		return false;
	}
	
	public boolean isComplete()
	{
		return parseState == 6;
	}
	
	public boolean isRsv1()
	{
		return rsv1;
	}
	
	public void setRsv1(boolean _rsv1)
	{
		rsv1 = _rsv1;
	}
	
	public int getOpcode()
	{
		return opcode;
	}
	
	public int getSubFrameCount()
	{
		return subFrames.size();
	}
	
	public WebSocketFrame getSubFrame(int index)
	{
		return (WebSocketFrame) subFrames.get(index);
	}
	
	/**
	 * Joins the raw payloads of this frame and all subframes in order, without headers.
	 */
	public byte[] encodeAll()
	{
		ByteBuffer2 bb = new ByteBuffer2();
		bb.append(payload);
		
		for (int i = 0; i < subFrames.size(); i++) {
			bb.append(((WebSocketFrame) subFrames.get(i)).encodeAll());
		}
		
		return bb.toByteArray();
	}
	
	/**
	 * This payload plus everything under the last subframe only.
	 */
	public byte[] encodeLast()
	{
		ByteBuffer2 bb = new ByteBuffer2();
		bb.append(payload);
		
		if (getSubFrameCount() > 0) {
			bb.append(getSubFrame(getSubFrameCount() - 1).encodeAll());
		}
		
		return bb.toByteArray();
	}
	
	public byte[] encode()
	{
		if (version == 0) {
			return encodeHeaderless();
		}
		
		ByteBuffer2 bb = new ByteBuffer2();
		byte key = 0;
		if (fin) {
			key |= 0x80;
		}
		
		if (rsv1) {
			key |= 0x40;
		}
		
		if (rsv2) {
			key |= 0x20;
		}
		
		if (rsv3) {
			key |= 0x10;
		}
		
		// First byte: FIN is 0x80, RSV1 to RSV3 are 0x40, 0x20 and 0x10, and the opcode sits in
		// the low four bits.
		key |= (opcode & 0x0f);
		bb.write((byte) key);
		key = 0;
		int eks = 0;
		byte n = 0;
		byte[] v = null;
		if (masked) {
			eks = 0x80;
			key |= eks;
		}
		// Lengths up to 125 fit in the second byte, 126 announces a 2-byte length and 127 an
		// 8-byte one. Example: 300 gives 0x7E plus two bytes, and 70000 gives 0x7F plus eight.
		if (payloadLength > 65535) {
			n = (byte) (0x7F | eks);
			v = new byte[8];
			writeLongBytes(payloadLength, v, 0, 8);
		} else if (payloadLength >= 126) {
			n = (byte) (0x7E | eks);
			v = new byte[2];
			writeLongBytes(payloadLength, v, 0, 2);
		} else {
			n = (byte) (payloadLength & 0x7F | eks);
		}
		
		bb.write((byte) n);
		
		if (v != null) {
			bb.append(v);
		}
		
		// Masking XORs the stored payload in place, so after the call payload holds the masked
		// bytes.
		if (masked) {
			bb.append(this.maskKey);
			for (int i = 0; i < payload.length; i++) {
				payload[i] = (byte) (payload[i] ^ this.maskKey[i % 4]);
			}
		}
		
		bb.append(payload);
		return bb.toByteArray();
	}
	
	private byte[] encodeHeaderless()
	{
		// A close frame in this framing is the two bytes 0xFF 0x00; other frames are 0x00, the
		// payload, then 0xFF.
		if (opcode == 8) {
			return new byte[]{(byte) -1, (byte) 0};
		}
		
		ByteBuffer2 bb = new ByteBuffer2();
		bb.write((byte) 0);
		bb.append(payload);
		bb.write((byte) -1);
		return bb.toByteArray();
	}
	
	private int parseLegacy(byte[] origin, int offset)
	{
		byte dataByte;
		if (parseState == 0) {
			if (origin.length - offset < 1) {
				return offset;
			}
			
			dataByte = origin[offset++];
			
			// 0x00 starts a text frame ended by 0xFF, and 0xFF starts a length-prefixed frame; any
			// other first byte is rejected with error 4003.
			fin = !isBitSet(dataByte, 7);
			
			if (fin && dataByte != 0x00 || !fin && dataByte != (byte) 0xFF) {
				throw new CompressionException(4003, "Invalid data packet.");
			}
			
			opcode = 1;
			masked = false;
			
			parseState = fin ? 4 : 2;
		}
		
		if (parseState == 2) {
			if (origin.length - offset < 1) {
				return offset;
			}
			
			dataByte = origin[offset++];
			payloadLength = 0;
			if (dataByte != 0) {
				int inx = offset;
				do {
					// The length is in base 128, with bit 7 marking that another byte follows;
					// e.g. 0x81 0x05 gives 1*128 + 5 = 133.
					payloadLength = 128 * payloadLength + (dataByte & 0x7F);
					if (!isBitSet(dataByte, 7)) break;
					if (inx >= origin.length) {
						return offset;
					}
					
					dataByte = origin[inx++];
				} while (true);
				offset = inx;
				parseState = 4;
			} else {
				// 0xFF followed by a zero length byte is a close frame
				opcode = 8;
				parseState = 6;
			}
		}
		
		if (parseState == 4) {
			if (payloadLength > 0) {
				if (origin.length - offset < payloadLength) {
					return offset;
				}
				
				payload = StringUtil2.subArray(origin, offset, (int) payloadLength);
				offset += payloadLength;
				parseState = 6;
			} else {
				// text frame terminated by 0xFF
				ByteBuffer2 bb = new ByteBuffer2();
				bb.append(payload);
				// Bytes are appended to any payload kept from an earlier call, so a text frame can
				// arrive across several buffers. The 0xFF terminator is consumed but not stored.
				while (offset < origin.length && parseState == 4) {
					if ((origin[offset] & 0xFF) != 0xFF) {
						bb.write(origin[offset]);
					} else {
						parseState = 6;
					}
					offset++;
				}
				payload = bb.toByteArray();
				payloadLength = bb.size();
			}
		}
		
		return offset;
	}
	
	public int parse(byte[] datas, int offset)
	{
		byte dataByte;
		
		// Returns 0, not offset, for a null or empty buffer.
		if (datas == null || datas.length <= 0) {
			return 0;
		}
		
		if (version == 0) {
			return parseLegacy(datas, offset);
		}
		
		if (parseState == 0) {
			if (datas.length - offset < 1) {
				return offset;
			}
			
			dataByte = datas[offset++];
			
			fin = isBitSet(dataByte, 7);
			rsv1 = isBitSet(dataByte, 6);
			rsv2 = isBitSet(dataByte, 5);
			rsv3 = isBitSet(dataByte, 4);
			opcode = dataByte & 0x0f;
			parseState = 1;
		}
		
		if (parseState == 1) {
			if (datas.length - offset < 1) {
				return offset;
			}
			
			dataByte = datas[offset++];
			masked = isBitSet(dataByte, 7);
			payloadLength = (dataByte & 0x7f);
			parseState = 2;
		}
		
		if (parseState == 2) {
			if (payloadLength >= 126) {
				// A 7-bit value of 126 means a 2-byte extended length follows, and 127 means an
				// 8-byte one.
				int n = payloadLength >= 127 ? 8 : 2;
				if (datas.length - offset < n) {
					return offset;
				}
				payloadLength = WebSocketFrame.readLong(datas, offset, n);
				offset += n;
			}
			
			if (masked) {
				parseState = 3;
			} else {
				parseState = 4;
			}
		}
		
		if (parseState == 3) {
			if (datas.length - offset < 4) {
				return offset;
			}
			maskKey = StringUtil2.subArray(datas, offset, 4);
			offset += 4;
			parseState = 4;
		} 
		
		if (parseState == 4) {
			// The whole payload must be present before any of it is taken; until then the returned
			// offset stays at the payload start for the next call.
			if (datas.length - offset < payloadLength) {
				return offset;
			}
			
			payload = StringUtil2.subArray(datas, offset, (int) payloadLength);
			
			offset += (int) payloadLength;
			
			if (masked) {
				for (int i = 0; i < payload.length; i++) {
					payload[i] = (byte) (payload[i] ^ maskKey[i % 4]);
				}
			}
			
			// A non-final frame with a nonzero opcode starts a fragmented message; a final frame
			// or a continuation frame completes here.
			if (!fin && opcode != 0) {
				parseState = 5;
			} else {
				parseState = 6;
			}
		}
		
		if (parseState == 5) {
			WebSocketFrame subFrame = null;
			// A new subframe is started when none exists or the last one is complete, so each
			// continuation frame gets its own subframe. The message completes only when a complete
			// subframe has FIN set.
			if (subFrames.size() <= 0) {
				subFrame = new WebSocketFrame();
				subFrames.add(subFrame);
			} else {
				subFrame = (WebSocketFrame) subFrames.get(subFrames.size() - 1);
				if (subFrame.isComplete()) {
					subFrame = new WebSocketFrame();
					subFrames.add(subFrame);
				}
			}
			
			offset = subFrame.parse(datas, offset);
			
			if (subFrame.isComplete() && subFrame.fin) {
				parseState = 6;
			}
		}
		
		return offset;
	}
	
	public static String getCloseStatusText(int status)
	{
		switch (status) {		
		case 1000:
			return "Normal Closure";
		case 1001:
			return "Going Away";
		case 1002:
			return "Protocol Error";
		case 1003:
			return "Unsupported Data";
		case 1005:
			return "No Status Received";			
		case 1006:
			return "Abnormal Closure";			
		case 1007:
			return "Invalid Frame Payload Data";			
		case 1008:
			return "Policy Violation";			
		case 1009:
			return "Message Too Big";			
		case 1010:
			return "Mandatory Extension Missing";			
		case 1011:
			return "Internal Server Error";			
		case 1015:
			return "TLS Handshake Error";
		default:
			// Codes not listed give an empty string.
			return "";
		}
	}
	
	public static WebSocketFrame createCloseFrame(int version, int status, String message, boolean masked) 
	{
		ByteBuffer2 bb = new ByteBuffer2();
		byte[] v = new byte[2];
		writeLongBytes(status, v, 0, v.length);
		bb.append(v);
		bb.append(StringUtil2.toBytes(message));
		// The body is the status written into 2 bytes, followed by the message bytes; maxFrameSize
		// -1 keeps it in a single frame.
		return new WebSocketFrame(version, 8, masked, bb.toByteArray(), 0, bb.size(), -1); 
	}
	
	public static void writeLongBytes(long a, byte[] b, int offset, int n)
	{
		StringUtil2.writeLong(a, b, offset, n);
	}
	
	public static long readLong(byte[] datas, int offset, int n)
	{
		return StringUtil2.readLong(datas, offset, n);
	}
	
	private static boolean isBitSet(byte datas, int bitIndex)
	{
		// bitIndex 7 tests 0x80, the highest bit of the byte.
		int n = 1 << bitIndex;
		return (datas & n) != 0;
	}
	
	/**
	 * Converts the region to a String and back with StringUtil2, then compares the resulting bytes
	 * with the original region.
	 */
	public static boolean isValidUtf8(byte[] date, int offset, int payloadLength)
	{
		byte[] utf8Bytes = null;
		String message = StringUtil2.readString(date, offset, payloadLength);
		utf8Bytes = StringUtil2.toBytes(message);
		return ByteBuffer2.regionEquals(date, offset, utf8Bytes, 0, payloadLength);
	}
	
}
