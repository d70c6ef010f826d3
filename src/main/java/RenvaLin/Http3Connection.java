/*
 * Runs HTTP/3 requests over a QUIC client connection and turns incoming frames into response
 * events on the client context. Opening resets per-connection state, connects, then opens three
 * unidirectional streams of our own: control (SETTINGS, plus MAX_PUSH_ID when positive), QPACK
 * encoder and QPACK decoder. A caller then opens a request stream, sends the fields from
 * buildRequestHeaders, and may send a body. Incoming bytes arrive through onStreamData, are
 * buffered per stream and routed by stream id to the QPACK codec or the frame parser. handleFrame
 * reports headers, data and end of body to the context.
 */
package RenvaLin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Http3Connection implements Http3Listener, TraceLogger {

	private ClientContext context = null;
	private QuicClientConnection quic = null;
	private QpackCodec qpack = null;

	/**
	 * Stream ids stay -1 until opened or identified; describeStream and onStreamData compare
	 * incoming ids against them.
	 */
	private long ourControlStreamId = -1;
	private long peerControlStreamId = -1;
	private long ourEncoderStreamId = -1;
	private long peerEncoderStreamId = -1;
	private long ourDecoderStreamId = -1;
	private long peerDecoderStreamId = -1;
	/**
	 * Maps each server push stream id to the push id read from its prefix.
	 */
	private Hashtable pushStreams = new Hashtable();
	/**
	 * openConnection sends this value in a MAX_PUSH_ID frame whenever it is positive.
	 */
	private long maxHeaderListSize = Integer.MAX_VALUE;
	/**
	 * Our QPACK dynamic table capacity (1 MiB) and blocked-stream limit, advertised in SETTINGS
	 * and applied to the codec as our own limits.
	 */
	private long qpackTableCapacity = 1048576;
	private long qpackBlockedStreams = 10;

	/**
	 * Taken from the peer's SETTINGS frame in handleFrame.
	 */
	private long peerMaxFieldSize = -1;
	/**
	 * Reused for each PUSH_PROMISE: it is cleared, then filled with the decoded name/value pairs.
	 */
	private Vector pushPromiseFrames = new Vector();
	/**
	 * Per-stream byte buffers, created on the first data for a stream; having an entry also marks
	 * that the stream's type prefix was already consumed.
	 */
	private Hashtable streamBuffers = new Hashtable();
	/**
	 * Request streams we opened, keyed and valued by the same stream id.
	 */
	private Hashtable requestStreams = new Hashtable();
	/**
	 * Taken from the last content-length header seen; -1 after reset.
	 */
	private long contentLength = -1;
	private boolean verbose = false;

	public Http3Connection(ClientContext context) {
		this.context = context;
		// initialize reads the QUIC options and log level from the context, so the context must be
		// assigned first.
		initialize();
	}

	public long getMaxHeaderListSize() {
		return maxHeaderListSize;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public String getRemoteAddress() {
		return quic.getRemoteAddress();
	}

	public boolean isConnected() {
		return quic.isConnected();
	}

	public void setConnected(boolean value) {
		if (value) {
			openConnection();
		} else {
			closeConnection();
		}
	}

	public void openConnection() {
		// reset rebuilds the QPACK codec and clears all stream ids and maps, so ids from an
		// earlier connection never match new streams.
		reset();
		quic.config("ConnectionTimeout=" + context.getTimeout());
		quic.securityOptions = context.getSecurityOptions();
		quic.connect(context.getConnectHost(), context.getConnectPort());
		// sendFrameList with type 0 writes the control stream type varint ahead of the frames, so
		// SETTINGS is the first frame on that stream.
		ourControlStreamId = quic.openUnidirectionalStream();
		Vector frames = new Vector();
		SettingsFrame settings = new SettingsFrame();
		settings.setQpackMaxTableCapacity(qpackTableCapacity);
		settings.setQpackBlockedStreams(qpackBlockedStreams);
		frames.add(settings);
		if (getMaxHeaderListSize() > 0) {
			MaxPushIdFrame maxFrame = new MaxPushIdFrame();
			maxFrame.setValue(getMaxHeaderListSize());
			frames.add(maxFrame);
		}
		sendFrameList(ourControlStreamId, frames, 0, false);
		ourEncoderStreamId = quic.openUnidirectionalStream();
		// Each unidirectional stream starts with its one-byte stream type: 2 for the QPACK encoder
		// stream, 3 for the QPACK decoder stream.
		quic.sendData(ourEncoderStreamId, new byte[] { 2 }, 0, 1);
		ourDecoderStreamId = quic.openUnidirectionalStream();
		quic.sendData(ourDecoderStreamId, new byte[] { 3 }, 0, 1);
		log(3, "Open Our Encoder Stream(id=" + ourEncoderStreamId + ")", "Info");
		log(3, "Open Our Decoder Stream(id=" + ourDecoderStreamId + ")", "Info");
		// true applies our advertised limits; handleFrame passes false when it applies the peer's
		// SETTINGS limits.
		qpack.setTableLimits(true, qpackTableCapacity, qpackBlockedStreams);
	}

	public void closeConnection() {
		quic.disconnect();
	}

	public void processEvents() {
		quic.processEvents();
	}

	public String config(OptionSet optSet) throws CompressionException {
		return quic.config(optSet);
	}

	public Vector buildRequestHeaders(String scheme, String method, String resource) {
		Vector fields = new Vector();
		fields.add(":method");
		fields.add(method.toUpperCase());
		fields.add(":scheme");
		fields.add(scheme);
		fields.add(":path");
		fields.add(resource);
		fields.add(":authority");
		fields.add(context.getRemoteHost() + ":" + context.getRemotePort());
		String str = context.getRequestHeaders(method, false);
		String[] headers = StringUtil2.split(str, "\r\n");
		for (int j = 0; j < headers.length; j++) {
			String header = headers[j];
			int idx = header.indexOf(":");
			if (idx >= 0) {
				String name = header.substring(0, idx).trim();
				String value = header.substring(idx + 1).trim();
				// Host is skipped because :authority carries it, and Connection is skipped because
				// HTTP/3 does not allow connection-specific headers.
				if (!name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Connection")) {
					fields.add(name);
					fields.add(value);
				}
			}
		}
		return fields;
	}

	public long openRequestStream() {
		// Registering the id lets describeStream and onStreamData treat the stream's incoming
		// bytes as request/response frames.
		long streamId = quic.openBidirectionalStream();
		SystemUtils.mapPut(requestStreams, Long.valueOf(streamId), Long.valueOf(streamId));
		return streamId;
	}

	public void sendHeaders(long streamId, Vector fields, boolean fin) {
		FrameBuffer headerBuf = new FrameBuffer();
		FrameBuffer instructions = new FrameBuffer();
		// Encoding can produce QPACK encoder instructions that the field section depends on; they
		// go out on our encoder stream before the HEADERS frame is sent.
		qpack.encodeHeaders(fields, instructions, headerBuf);
		if (instructions.length() > 0) {
			quic.sendData(ourEncoderStreamId, instructions.toByteArray(), 0, instructions.length());
		}
		HeadersFrame frame = new HeadersFrame();
		frame.setEncodedFieldSection(headerBuf.toByteArray());
		log(3, "==> stream id: " + streamId + ", frame: " + frame.toString(), "Frame");
		FrameBuffer reqBuf = new FrameBuffer();
		frame.writeTo(reqBuf);
		quic.sendStreamData(streamId, reqBuf.toByteArray(), 0, reqBuf.length(), fin);
	}

	/**
	 * Reads the body in 5 MiB chunks and sends each as one DATA frame, then sends an empty write
	 * with FIN to end the stream. A read of 0 or -1 ends the loop. Any failure becomes
	 * CompressionException code 151. The finally block closes the body only when closeStream is
	 * set, and it always logs the end.
	 */
	public void sendBody(long streamId, InputStream body, boolean closeStream) {
		try {
			context.logMessage("Sending Body", "Info");
			byte[] packet = null;
			byte[] buf = new byte[5242880];
			int len;
			for (; (len = body.read(buf, 0, buf.length)) > 0;) {
				if (context.getLogLevel() >= 3) {
					context.logData(StringUtil2.toText(StringUtil2.encode(8, buf, 0, len, true)), "RequestBody");
				}
				DataFrame frame = new DataFrame();
				// A full chunk reuses the buffer; a short read copies only len bytes, so a
				// 100-byte read sends a 100-byte frame.
				packet = (len == buf.length ? buf : StringUtil2.subArray(buf, 0, len));
				frame.setData(packet);
				sendFrame(streamId, frame, -1, false);
			}
			quic.sendStreamData(streamId, new byte[0], 0, 0, true);
		} catch (Exception e) {
			String msg = "Failed to send body: " + CompressionException.describe(e);
			throw new CompressionException(e, 151, msg);
		} finally {
			if (closeStream) {
				try {
					body.close();
				} catch (IOException e) {
				}
			}
			context.logMessage("Finished sending body", "Info");
		}
	}

	/**
	 * Closes with code 256, HTTP/3's no-error code, which onDisconnected likewise treats as a
	 * normal close, and forgets the stream as a request stream.
	 */
	public void resetStream(long streamId) {
		quic.closeStream(streamId, 256L);
		requestStreams.remove(Long.valueOf(streamId));
	}

	public void initialize() {
		// This object is the QUIC listener, so stream and connection events come back through the
		// callbacks below; the protocol is set to "h3".
		quic = new QuicClientConnection(this, context.getQuicOptions());
		quic.config("KeepAlive=true");
		quic.setProtocol("h3");
		quic.config("MaxCloseDelay=0");
		reset();
	}

	public void release() {
		context = null;
	}

	private void reset() {
		qpack = new QpackCodec(this);
		// QUIC debug output follows the context log level only while verbose is on.
		quic.setDebugLevel(verbose ? context.getLogLevel() : 0);
		ourControlStreamId = -1;
		peerControlStreamId = -1;
		ourEncoderStreamId = -1;
		peerEncoderStreamId = -1;
		ourDecoderStreamId = -1;
		peerDecoderStreamId = -1;
		pushStreams.clear();
		streamBuffers.clear();
		requestStreams.clear();
		contentLength = -1;
	}

	/**
	 * Writes an optional stream-type varint (skipped when type is negative) and every frame into
	 * one buffer, sends it as a single stream write, and logs all frames in one entry.
	 */
	private void sendFrameList(long streamId, Vector frames, int type, boolean fin) {
		FrameBuffer buf = new FrameBuffer();
		if (type >= 0)
			buf.writeVarInt(type);
		StringBuilder sb = new StringBuilder();
		Http3Frame f;
		for (int k = 0; k < frames.size(); k++) {
			f = (Http3Frame) frames.get(k);
			f.writeTo(buf);
			if (k > 0)
				sb.append("\r\n");
			sb.append("Sending (StreamId:" + streamId + ", StreamName:" + describeStream(streamId) + ")\r\n==> " + f.toString());
		}
		quic.sendStreamData(streamId, buf.toByteArray(), 0, buf.length(), fin);
		log(3, sb.toString(), "Info");
	}

	/**
	 * Single-frame form of sendFrameList; sendBody passes -1, so DATA frames carry no type prefix.
	 */
	private void sendFrame(long streamId, Http3Frame frame, int prefixType, boolean fin) {
		FrameBuffer buffer = new FrameBuffer();
		if (prefixType >= 0) {
			buffer.writeVarInt(prefixType);
		}
		frame.writeTo(buffer);
		quic.sendStreamData(streamId, buffer.toByteArray(), 0, buffer.length(), fin);
		log(3, "Sending (StreamId:" + streamId + ", StreamName:" + describeStream(streamId) + ")", "Info");
		log(3, "==> " + frame.toString(), "Frame");
	}

	private void handleFrame(long streamId, Http3Frame frame) {
		log(3, "Receiving (StreamId:" + streamId + ", StreamName:" + describeStream(streamId) + ")", "Info");
		log(3, "<== " + frame.toString(), "Frame");
		// Frame types: 4 SETTINGS, 1 HEADERS, 0 DATA, 5 PUSH_PROMISE; any other type is only
		// logged.
		switch ((int) frame.getType()) {
		case 4:
			SettingsFrame settings = (SettingsFrame) frame;
			peerMaxFieldSize = settings.getMaxFieldSectionSize();
			qpack.setTableLimits(false, settings.getQpackMaxTableCapacity(), settings.getQpackBlockedStreams());
			break;
		case 1:
			HeadersFrame hframe = (HeadersFrame) frame;
			Vector fields = new Vector();
			FrameBuffer instructions = new FrameBuffer();
			// Decoding can yield decoder instructions; they are queued on our decoder stream.
			qpack.decodeHeaders(hframe.getEncodedFieldSection(), fields, streamId, instructions);
			if (instructions.length() > 0) {
				quic.queueStreamData(ourDecoderStreamId, instructions.toByteArray(), 0, instructions.length(), false);
			}
			normalizeStatusHeader(fields);
			Vector f = new Vector();
			// Each name/value pair goes to the context as its own event 0 through a reused
			// two-element vector, and event 1 follows once all pairs are sent.
			for (int i = 0; i < fields.size(); i += 2) {
				f.clear();
				f.add(fields.get(i));
				f.add(fields.get(i + 1));
				context.onResponseEvent(0, f);
			}
			extractContentLength(fields);
			context.onResponseEvent(1, (Object) "");
			// A response with headers only (stream finished, or content length already reached)
			// ends here with event 3.
			if (isBodyComplete(streamId)) {
				context.onResponseEvent(3, (Object) "");
			}
			break;
		case 0:
			context.onResponseEvent(2, (Object) ((DataFrame) frame).getData());
			if (isBodyComplete(streamId)) {
				context.onResponseEvent(3, (Object) "");
			}
			break;
		case 5:
			// The shared vector is cleared first, so it holds only this promise's pairs.
			pushPromiseFrames.clear();
			FrameBuffer instructions2 = new FrameBuffer();
			qpack.decodeHeaders(((PushPromiseFrame) frame).getEncodedFieldSection(), pushPromiseFrames, streamId, instructions2);
			if (instructions2.length() > 0) {
				quic.queueStreamData(ourDecoderStreamId, instructions2.toByteArray(), 0, instructions2.length(), false);
			}
			break;
		}

	}

	/**
	 * Linear scan of the QUIC connection's streams; returns null when the id is not among them.
	 */
	private QuicStream findStream(long streamId) {
		Vector streams = quic.getStreams();
		for (int i = 0; i < streams.size(); i++) {
			QuicStream stream = (QuicStream) streams.get(i);
			if (stream.getId() == streamId)
				return stream;
		}
		return null;
	}

	/**
	 * Labels a stream id for log lines; the fixed ids are checked before the request and push
	 * maps.
	 */
	private String describeStream(long streamId) {
		if (streamId == ourControlStreamId) {
			return "Our Control Stream";
		}
		if (streamId == peerControlStreamId) {
			return "Peer Control Stream";
		}
		if (streamId == ourEncoderStreamId) {
			return "Our Encoder Stream";
		}
		if (streamId == peerEncoderStreamId) {
			return "Peer Encoder Stream";
		}
		if (streamId == ourDecoderStreamId) {
			return "Our Decoder Stream";
		}
		if (streamId == peerDecoderStreamId) {
			return "Peer Decoder Stream";
		}
		if (requestStreams.containsKey(streamId)) {
			return "Request/Response Stream";
		}
		if (pushStreams.containsKey(streamId)) {
			return "Push Stream";
		}
		return "Unknown stream";
	}

	/**
	 * Moves :status and its value to the front; index > 0 means it was found and is not already
	 * first. For example, [server, x, :status, 200] becomes [:status, 200, server, x].
	 */
	private void normalizeStatusHeader(Vector fields) {
		int index = fields.indexOf(":status");
		if (index > 0) {
			String value = (String) fields.get(index + 1);
			fields.removeElementAt(index + 1);
			fields.removeElementAt(index);
			fields.insertElementAt(":status", 0);
			fields.insertElementAt(value, 1);
		}
	}

	/**
	 * Matches names case-insensitively, and the last matching header wins.
	 */
	private void extractContentLength(Vector fields) {
		for (int i = 0; i < fields.size(); i += 2) {
			if (StringUtil2.equalsIgnoreCase((String) fields.get(i), "content-length")) {
				contentLength = StringUtil2.parseLong((String) fields.get(i + 1));
			}
		}
	}

	/**
	 * Returns true when QUIC no longer has the stream, and false while buffered bytes remain.
	 * Otherwise it returns true on FIN, or once the bytes received reach a positive content
	 * length. For example, with content-length 1000 and 1000 bytes received it returns true before
	 * FIN.
	 */
	private boolean isBodyComplete(long streamId) {
		QuicStream qstream = findStream(streamId);
		if (qstream == null)
			return true;
		FrameBuffer fbuf = (FrameBuffer) SystemUtils.mapGet(streamBuffers, Long.valueOf(streamId));
		if (fbuf != null && fbuf.length() > 0)
			return false;
		if (qstream.isFinished())
			return true;
		if (contentLength > 0 && context.getBytesReceived() >= contentLength)
			return true;
		return false;
	}

	@Override
	public void onStreamOpened(long streamId) {

	}

	@Override
	public void onStreamData(long streamId, byte[] data, int offset, int len) {
		try {
			// No buffer yet means this is the stream's first data.
			FrameBuffer streamBuf = (FrameBuffer) SystemUtils.mapGet(streamBuffers, Long.valueOf(streamId));
			if (streamBuf == null) {
				QuicStream qstream = findStream(streamId);
				// QUIC stream type 3 is server-initiated unidirectional; its first byte names the
				// HTTP/3 stream kind: 0 control, 1 push, 2 QPACK encoder, 3 QPACK decoder.
				if (qstream.getType() == 3) {
					byte sType = data[0];
					if (sType == 0) {
						log(3, "Peer Control Stream opened(id=" + streamId + ")", "Info");
						peerControlStreamId = streamId;
					} else if (sType == 1) {
						// On push streams the push id varint follows the type byte; offset and len
						// skip it here and skip the type byte below.
						FrameBuffer pushBuffer = new FrameBuffer(StringUtil2.subArray(data, 1, data.length - 1));
						long pushId = pushBuffer.readVarInt();
						SystemUtils.mapPut(pushStreams, Long.valueOf(streamId), Long.valueOf(pushId));
						log(3, "Peer Push Stream opened(id=" + streamId + ", push id=" + pushId + ")", "Info");
						offset += pushBuffer.position();
						len -= pushBuffer.position();
					} else if (sType == 2) {
						log(3, "Peer Encoder Stream opened(id=" + streamId + ")", "Info");
						peerEncoderStreamId = streamId;
					} else if (sType == 3) {
						log(3, "Peer Decoder Stream opened(id=" + streamId + ")", "Info");
						peerDecoderStreamId = streamId;
					} else {
						// No buffer is stored for an unknown type, so the next data on this stream
						// is examined again as first data.
						onError(202, "Unknown Server Initiated Unidirectional Stream: " + streamId + ", ignore the data: "
								+ StringUtil2.toText(data));
						return;
					}
					// Skips the stream type byte so it never reaches the frame parser.
					offset++;
					len--;
				}
				streamBuf = new FrameBuffer();
				SystemUtils.mapPut(streamBuffers, Long.valueOf(streamId), streamBuf);
			}
			int oldLen = streamBuf.length();
			// New bytes are appended at the end, then the buffer is rewound so processing reads
			// from its start.
			streamBuf.setPosition(oldLen);
			streamBuf.write(data, offset, len);
			// Returns when, for example, a packet held only the stream type byte.
			if (streamBuf.length() == 0)
				return;
			streamBuf.rewind();
			if (streamId == peerEncoderStreamId) {
				FrameBuffer decoderBuf = new FrameBuffer();
				qpack.processEncoderStream(streamBuf, decoderBuf);
				if (decoderBuf.length() > 0) {
					quic.queueStreamData(ourDecoderStreamId, decoderBuf.toByteArray(), 0, decoderBuf.length(), false);
				}
			} else if (streamId == peerDecoderStreamId) {
				qpack.discardInput(streamBuf);
			} else if (streamId == peerControlStreamId || pushStreams.containsKey(streamId) || requestStreams.containsKey(streamId)) {
				Http3Frame frame;
				// Parses frames until the buffer is empty or parse returns null.
				for (; streamBuf.remaining() > 0 && (frame = Http3Frame.parse(streamBuf)) != null;) {
					handleFrame(streamId, frame);
				}
			} else {
				log(3, "Unknown stream(id=" + streamId + "), ignore the data", "Info");
			}
		} catch (Exception e) {
			// Errors are logged and handed to the context instead of being thrown back into the
			// QUIC callback.
			log(1, "Error: " + CompressionException.describe(e), "Info");
			context.fireException(e);
		}
	}

	@Override
	public void onStreamClosed(long streamId) {
		log(3, describeStream(streamId) + " is close(id=" + streamId + ")", "Info");
		if (requestStreams.containsKey(streamId)) {
			requestStreams.remove(Long.valueOf(streamId));
		}
		if (streamBuffers.containsKey(streamId)) {
			streamBuffers.remove(Long.valueOf(streamId));
		}
		if (pushStreams.containsKey(streamId)) {
			pushStreams.remove(Long.valueOf(streamId));
		}
	}

	@Override
	public void onStatus(String message) {
		context.fireStatus(message);
	}

	@Override
	public void onServerAuthentication(byte[] input, String messageType, String iid, String ciid, boolean[] flags) {
		context.fireServerAuthentication(input, messageType, iid, ciid, flags);
	}

	@Override
	public void onConnected(int state, String description) {
		context.fireConnected(state, description);
	}

	@Override
	public void onDisconnected(int code, String message) {
		// Code 256 counts as a normal close; any other positive code is also raised as an
		// exception before the disconnect event.
		if (code > 0 && code != 256)
			context.fireException((Exception) new CompressionException(code, message));
		context.fireDisconnected(code, message);
	}

	@Override
	public void onStreamReset(long streamId) {

	}

	@Override
	public void onError(int level, String message) {
		context.fireError(level, message);
	}

	@Override
	public void onLog(int level, String message, String messageType) {
		// QUIC-layer messages get a "[QUIC]" prefix to set them apart from this class's own log
		// calls.
		context.fireLog(level, "[QUIC]" + message, messageType);
	}

	public void log(int level, String message, String messageType) {
		context.fireLog(level, message, messageType);
	}
}
