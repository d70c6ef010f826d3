package RenvaLin;

import java.util.Hashtable;

/**
 * QUIC protocol packet inspector, for handling the packets received by a datagram server that receives the
 * packets sent by different clients.
 */
public class QuicPacketHandler extends DatagramHandler {

	private Hashtable connections = new Hashtable();

	@Override
	public void onPacket(byte[] data, String socketIP, int socketPort) {
		String connectionID = socketIP + ":" + socketPort;
		// Lookup, creation and receive all happen under lock, so two packets from one address
		// cannot create two connections.
		synchronized (lock) {
			QuicServerConnection connection = null;
			if (!connections.containsKey(connectionID)) {
				// if length<1200, ignore
				if (data.length < 1200) {
					log(1009, "Ignore the QUIC initial packets that length < 1200");
					return;
				}

				connection = createConnection(connectionID);
				boolean[] isValidSource = {true};
				// A rejected source's connection is never registered, so its next packet is
				// treated as new again.
				validateSource(socketIP, socketPort, isValidSource);
				if (!isValidSource[0]) {
					return;
				}

				SystemUtils.mapPut(connections, connectionID, connection);
				connection.receive(data, socketIP, socketPort);
			}
			else {
				connection = getConnection(connectionID);
				connection.receive(data, socketIP, socketPort);
			}
			return;
		}
	}

	@Override
	protected String config(OptionSet optionSet) throws CompressionException {
		return super.config(optionSet);
	}

	protected QuicServerConnection getConnection(String connectionID) throws CompressionException {
		QuicServerConnection handler;

		Object obj = SystemUtils.mapGet(connections, connectionID);
		// Asking for an unregistered connection id throws instead of returning null.
		if (obj == null) {
			throw new CompressionException(1008, "Invalid connectionID.");
		}

		handler = (QuicServerConnection) obj;
		return handler;
	}

	private QuicServerConnection createConnection(String connectionID) {

		return new QuicServerConnection(null, new Object(), this, connectionID);
	}

	/**
	 * Sets the remote host and port, then dispatches the data.
	 */
	public void handleDatagram(byte[] data, String socketIP, int socketPort) {
		setRemoteHost(socketIP);
		setRemotePort(socketPort);
		dispatch(data);
	}

	/**
	 * Validate the socket remote info.
	 * 
	 * @param remoteIP The socket remote IP address.
	 * @param remotePort The socket remote port.
	 * @param isValid if invalid must set false.
	 */
	public void validateSource(String remoteIP, int remotePort, boolean[] isValid) {

	}
}
