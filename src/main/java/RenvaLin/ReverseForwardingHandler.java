package RenvaLin;

import java.util.Hashtable;
import java.util.Vector;

/**
 * ReverseForwardingHandler supports "remote" (reverse) forwarding within the
 * SSH protocol: the client asks the server with a tcpip-forward request to
 * listen on a port, and connections arriving there are sent back over the SSH
 * connection as forwarded-tcpip channels. Each such channel is linked to a
 * tunnel which connects to the configured forwarding host and port.
 */
public class ReverseForwardingHandler extends ClientHandler
{
	/**
	 * Set from the constructor's first argument or from attach(). While null, events go only to
	 * the parent class.
	 */
	private ForwardingListener listener = null;
	
	/** The actual port being forwarded to. */
	private int forwardedPort = 0;

	/** A list of the tunnels holding forwarded connections. */
	private Vector tunnels = new Vector();

	/** The host to which forwarded connections are passed on. */
	private String forwardingHost = "";

	/** The port to which forwarded connections are passed on. */
	private int forwardingPort = 0;

	/** The local host the tunnels connect from.  If blank, none is set. */
	private String localForwardingHost;
	
	/** Used to create a mapping between a remote port and forwarding host. */
	protected Hashtable hostsByPort = new Hashtable();

	/** Used to create a mapping between a remote port and forwarding port. */
	protected Hashtable forwardingPortsByPort = new Hashtable();

	/** Used to create a mapping between a remote port and bind address. */
	protected Hashtable bindAddressesByPort = new Hashtable();

	/** Used to create a mapping between a remote port and forwarding host for re-establishing the
	 *  connections in case of disconnects and reconnects under auto-reconnect mode */
	protected Hashtable savedHostsByPort = new Hashtable();
	// Saved copy of the forwarding ports.
	protected Hashtable savedForwardingPortsByPort = new Hashtable();
	// Saved copy of the bind addresses.
	protected Hashtable savedBindAddressesByPort = new Hashtable();
	/**
	 * Retry state per remote port: 0 retry, 1 success, 2 declined by listener, 3 retries
	 * exhausted. The count is failed attempts since the last success.
	 */
	protected Hashtable retryStatesByPort = new Hashtable();
	protected Hashtable retryCountsByPort = new Hashtable();

	/**
	 * Set by onAutoReconnect and cleared by keepAlive once every saved port is processed. While
	 * true, onDisconnected merges into the saved maps rather than replacing them.
	 */
	protected boolean reestablishing = false;

	/**
	 * When not 0, remote zombie sessions are closed after a failed attempt to
	 * re-establish a tunnel.  Default is 0.
	 */
	private int zombieTrigger = 0;

	/** The buffer size to use for streaming tunnels in bytes. */
	private int bufferSize = 256 * 1024; 


	/** The connection timeout in seconds. */
	private int connectionTimeout = 60;


	/** Whether we're processing channels. */
	private boolean processingTunnels = false;


	
	public void setForwardingHost(String host) {
		this.forwardingHost = host;
	}

	
	public String getForwardingHost() {
		return forwardingHost;
	}
	
	
	public void setForwardingPort(int port) {
		this.forwardingPort = port;
	}

	
	public int getForwardingPort() {
		return forwardingPort;
	}

	//============================================
	// Constructor(s)
	//============================================

	/**
	 * Constructs a handler for reverse forwarding. If the first object is a
	 * ForwardingListener, it is notified of the forwarding events.
	 */
	public ReverseForwardingHandler(Object obin, Object obout)
	{
		super(obin, obout);

		if(obin instanceof ForwardingListener)
		{
			this.listener = (ForwardingListener) obin;
		}

		// resetState leaves the saved maps, retry maps and reestablishing untouched.
		resetState();
	}

	/** Initializes the internal state of this class.  Called after
	 *  construction and on reset. */
	private void resetState()
	{
		forwardedPort = 0;
		tunnels = new Vector();
		forwardingHost = "";
		forwardingPort = 0;
		bufferSize = 256*1024;
		connectionTimeout = 60;
		processingTunnels = false;
		
		hostsByPort = new Hashtable();
		forwardingPortsByPort = new Hashtable();
		bindAddressesByPort = new Hashtable();

		zombieTrigger = 0;

		setSocketMode(1);
		setTimeoutSeconds(30);

		localForwardingHost = "";
	}

	/**
	 * Performs the same as parent class method, and keeps the object as
	 * listener when it is a ForwardingListener.
	 */
	@Override
	public void attach(Object p)
	{
		if(p instanceof ForwardingListener)
		{
			this.listener = (ForwardingListener)p;
		}

		// A non-listener argument keeps the current listener.
		super.attach(p);
	}

	//============================================
	// Public methods
	//============================================

	/**
	 * Resets all instance variables and data to default values.
	 */
	@Override
	public void reset()
	{
		super.reset(); // Resets members and such in the parent.
		// Runs after the parent reset, so the socket mode and timeout set here win over anything
		// the parent restored.
		resetState();  // Now reset things for this object.
	}

	//============================================
	// Protected methods
	//============================================

	/**
	 * Reads or sets an option of this handler.  Options not known here
	 * are passed on to the parent class.
	 * 
	 * Options handled here:
	 * 
	 * <ul>
	 * <li>ForwardedPort - The port being forwarded (read only).  If port 0 was requested,
	 * this holds the port the server chose.</li>
	 * <li>ForwardingHost - Host to which forwarded connections are passed on.</li>
	 * <li>ForwardingPort - Port to which forwarded connections are passed on.</li>
	 * <li>ForwardingConnectionTimeout - The timeout to use for the forwarding connection.</li>
	 * <li>ForwardingConnectionBufferSize - Buffer size to use on the forwarding
	 * streams.</li>
	 * <li>forwardingLocalHost - (optional) Local host set on the tunnels.</li>
	 * <li>zombieTrigger - When not 0, remote zombie sessions are closed after a
	 * failed tunnel re-establishment.</li>
	 * <li>MaxChannelTransferRate - Transfer rate of the tunnel of a channel.</li>
	 * </ul>
	 * 
	 * @param ov Option/Value
	 * @return The value of the setting when read, otherwise an empty string.
	 */
	@Override
	protected String handleOption(OptionSet ov)
	{
		// Setting ForwardedPort matches no branch here and is passed to the parent.
		if(ov.is("ForwardedPort") && ov.isQuery())
		{
			return String.valueOf(forwardedPort);
		}
		else if(ov.is("ForwardingHost"))
		{
			if(ov.isQuery())
			{
				return getForwardingHost();
			} 
			else
			{
				setForwardingHost(ov.getValue());
			}
		} 
		else if(ov.is("ForwardingPort"))
		{
			if(ov.isQuery())
			{
				return String.valueOf(getForwardingPort());
			}
			
			setForwardingPort(ov.getInt());
		} 
		else if(ov.is("ForwardingConnectionTimeout"))
		{
		    if(ov.isQuery())
		    {
		        return String.valueOf(connectionTimeout);
		    } 
		    else
		    {
		        connectionTimeout = ov.getInt();
		    }
		} 
		else if(ov.is("ForwardingConnectionBufferSize"))
		{
		    if(ov.isQuery())
		    {
		        return String.valueOf(getBufferSize());
		    }
		    setBufferSize(ov.getInt());
		}
		else if(ov.is("forwardingLocalHost"))
		{
			if(ov.isQuery())
			{
				return String.valueOf(localForwardingHost);
			}
			localForwardingHost = ov.getValue();
		} 
		else if(ov.is("zombieTrigger"))
		{
			if(ov.isQuery())
			{
				return String.valueOf(zombieTrigger);
			}
			zombieTrigger = ov.getInt();
		} 
		else if(ov.is("MaxChannelTransferRate"))
		{
			// The option index selects the channel. If that channel has no tunnel, both query and
			// set return an empty string.
			ForwardingTunnel tun = findTunnel(findChannel(ov.getIndex()));
			if(tun != null) {
				if(ov.isQuery())
					return "" + tun.getMaxTransferRate();
				tun.setMaxTransferRate(ov.getLong());
			}
		}
		else
		{
			return super.handleOption(ov);
		}

		return "";
	}

	/**
	 * This method is used to send tcpip-forward global request to
	 * the peer.
	 */
	private void requestForward(String bindAddress, int sourcePort,
			String destHost, int destPort)
	{
		// Successful forwards are stored under the port the server bound. A request for port 0
		// therefore never matches here, while a second request for an explicit port that is still
		// live is rejected.
		final Object boundPort = CollectionUtil.get(hostsByPort, Integer.valueOf(sourcePort));

		if(boundPort != null && boundPort instanceof String)
		{
			throw new CompressionException(1098,
					"The forwarding port already exists.");
		}

		// These are assigned before the reply arrives, so a rejected request still leaves them
		// holding the new values.
		this.forwardingHost = destHost;
		this.forwardingPort = destPort;
		this.forwardedPort = sourcePort;
		// SSH_MSG_GLOBAL_REQUEST
		BitBuffer message = newPacket((byte)80);
		message.writeString("tcpip-forward");
		// want-reply must be true: request() waits for SSH_MSG_REQUEST_SUCCESS (81) or
		// SSH_MSG_REQUEST_FAILURE (82).
		message.writeBoolean(true);
		message.writeString(bindAddress);
		message.writeInt(sourcePort);

		// Wait for SSH_MSG_REQUEST_SUCCESS or SSH_MSG_REQUEST_FAILURE.
		BitBuffer reply = request(message,
				new byte[]
						{ 81, 82 });

		if(messageType(reply) == 81)
		{
			// If user asked to bind to port 0, the reply
			// discloses the actual port.
			if(sourcePort == 0)
				this.forwardedPort = reply.readInt();
			
			// If the port was 0, forwardedPort holds the actual port that was bound
			// here.  If not 0, then it maps straight to the original port requested.
			CollectionUtil.put(hostsByPort, Integer.valueOf(forwardedPort), destHost);
			// All three maps share the same key, the bound port. For example, a request for port 0
			// that the server binds to 40022 is stored under 40022. onChannelOpenRequest,
			// keepAlive and onDisconnected rely on the three staying in step.
			CollectionUtil.put(forwardingPortsByPort, Integer.valueOf(forwardedPort), Integer.valueOf(destPort));
			CollectionUtil.put(bindAddressesByPort, Integer.valueOf(forwardedPort), bindAddress);
			onStatus("TunnelConnected", 0,
					"SSH Reverse Tunnel on port " + forwardedPort + " established.", "");
		}
		else
		{
			throw new CompressionException(1098,
					"Peer rejected tcpip-forward request.");
		}
	}

	/**
	 * Asks the server to listen on bindAddress:sourcePort (0: a port it chooses, then ForwardedPort)
	 * and pass the connections it takes to destHost:destPort on this side.
	 */
	public void requestForwarding(String bindAddress, int sourcePort, String destHost, int destPort)
	{
		requestForward(bindAddress, sourcePort, destHost, destPort);
	}

	/**
	 * Called when the peer asks to open a channel.  Forwarded-tcpip channels
	 * are linked to the forwarding host and port of their remote port, and
	 * the listener may deny the request.  Answers with a confirmation or
	 * a failure message.
	 * 
	 * @param bin The channel open request.
	 */
	@Override
	protected void onChannelOpenRequest(BitBuffer bin)
	{
		// Fixed channel-open fields in order: channel type, the peer's channel number, its initial
		// window size and its maximum packet size.
		String requestedTech = bin.readString();
		int cremPort = bin.readInt();
		long maximumSize = bin.readInt();
		int maximumPacketSize = bin.readInt();
		ForwardedChannel bout = null;

		try
		{
			// On failure bout stays null, so allowed starts false and an open failure is sent.
			bout = (ForwardedChannel)newChannel(requestedTech);
		}
		catch(CompressionException e)
		{
			onConnectFailed(e.getCode(), e.getMessage());
		}

		try
		{
			// One-element array so the listener can overturn the decision.
			boolean[] allowed =
				{ bout != null};

			// Only look up forwarded-tcpip connections.
			if(bout != null && requestedTech.equalsIgnoreCase("forwarded-tcpip"))
			{
				// Forwarded-tcpip extra fields: the address and port that were connected on the
				// server, then the originator's address and port. remotePort is therefore the key
				// used in hostsByPort.
				String remoteHost = bin.readString();
				int remotePort = bin.readInt();
				String thisHost = bin.readString();
				int thisPort = bin.readInt();
				bout.setConnectedHost(remoteHost);
				bout.setConnectedPort(remotePort);
				bout.setOriginatorHost(thisHost);
				bout.setOriginatorPort(thisPort);

				Object forwardedHostObj = CollectionUtil.get(hostsByPort, Integer.valueOf(remotePort));

				// Without a mapped host, setForwardHost is not called, and shouldForward decides
				// later whether a tunnel is made.
				if(forwardedHostObj != null && forwardedHostObj.toString().length() > 0)
				{
					bout.setForwardHost(forwardedHostObj.toString());
					// Assumes forwardingPortsByPort has an entry whenever hostsByPort does;
					// requestForward always writes both.
					bout.setForwardPort(((Integer)CollectionUtil.get(forwardingPortsByPort, Integer.valueOf(remotePort))).intValue());
				}

				notifyTunnelRequest(bout.getLabel(), requestedTech,
						remoteHost, remotePort, thisHost, thisPort, allowed);
			}

			BitBuffer cret;
			
			if(allowed[0])
			{
				bout.setRemoteChannel(cremPort, maximumSize, maximumPacketSize);
				// SSH_MSG_CHANNEL_OPEN_CONFIRMATION
				cret = newPacket((byte)91);
				// Recipient channel is the peer's number, sender channel is ours, then our window
				// and maximum packet size.
				cret.writeInt(bout.getRemoteId());
				cret.writeInt(bout.getLocalId());
				cret.writeInt(bout.getWindowSize());
				cret.writeInt(bout.getMaxPacketSize());

				// Called before the confirmation is sent. The tunnel's connect to the forwarding
				// host, bounded by connectionTimeout, completes first.
				onChannelOpened(bout);
			}
			else
			{
				// SSH_MSG_CHANNEL_OPEN_FAILURE
				cret = newPacket((byte)92);
				cret.writeInt(cremPort);
				// Reason code 2 is SSH_OPEN_CONNECT_FAILED. It is followed by the description and
				// an empty language tag.
				cret.writeInt(2);
				cret.writeString("Connection denied by software.");
				cret.writeString("");

				if(bout != null)
					closeChannel(bout);
			}

			send(cret);
		}
		catch(CompressionException e)
		{
			closeChannel(bout);
			throw e;
		}
	}

	/**
	 * Creates the channel object used for the given channel type.
	 * 
	 * @param type The channel type string, i.e. session, direct-tcpip,
	 *        forwarded-tcpip.
	 * @param remoteChannelId The channel id given by the remote peer.
	 * @return A new ForwardedChannel.
	 */
	@Override
	protected SshChannel createChannel(ConnectionHandler s, String type, String remoteChannelId)
	{
		return new ForwardedChannel(this, type, "" + remoteChannelId);
	}

	/**
	 * Any failure is ignored, so a later retry proceeds regardless.
	 */
	private void closeZombieSessions(int port)
	{
		log("Attempting to close remote zombie sessions.");
		try
		{
			SessionCleaner align = new SessionCleaner(null, new Object());
			align.setCommand(5);
			//Closing zombie sessions
			align.closeSessions(getHost(), port);
			align.close();
		}
		catch(Exception err) { } // Ignore failures.
		
	}

	/**
	 * Keeps the tcp/ip tunnel alive. In auto reconnect mode, tries to re-establish the tunnels
	 * (up to the retry count) using the saved forwarding information.
	 */
	@Override
	protected void keepAlive()
	{
		
       	super.keepAlive();
        
        //Reinstates tunnels if connected and
		//there are ports that are un-reinstated yet
		if(isConnected()&&reestablishing)
		{
			// The lock is held for the whole pass, including requestForward and pause() between
			// ports. closeDeadTunnels takes the same lock and waits until the pass ends.
			synchronized(connectionLock)
			{
				// The saved bind-address keys define which ports are to be restored.
				SafeIterator sourcePorts=CollectionUtil.keys(savedBindAddressesByPort);
				int portsProcessed=0;
				
				// Go through the collection of ports and retry the ones that are still open.
				while(sourcePorts.hasNext())
				{
					int sourcePort=(Integer) sourcePorts.next();
										
					// retryState values: 0 - retry, 1 - success, 2 - declined by listener, 3 - retries exhausted
					int retryState=0;
					
					Object stateObj=CollectionUtil.get(retryStatesByPort, Integer.valueOf(sourcePort));
					
					if(stateObj!=null)
						retryState=(Integer) stateObj;

					// Ports already marked 1, 2 or 3 count as processed and are not retried.
					if(retryState!=0)
					{
						portsProcessed++;
						continue;
					}
					else
					{
						int count = 0;

						// Limit the attempts when a retry count is set.
				        if(getRetryCount()>0)
				        {
				        	Object countObj=CollectionUtil.get(retryCountsByPort, Integer.valueOf(sourcePort));
					            
				            if(countObj!=null)
				            	count=(Integer) countObj;

				            if(count>=getRetryCount())
				            {
				                portsProcessed++;
				                continue;
				            }
				        }
				
						try
						{
							boolean[] retry={false};
							// Attempts left including this one. For example, a retry count of 5
							// with 2 failures gives 3, and the listener is told 2 remain after
							// this attempt.
							int retrycn=(getRetryCount()<=0)?0:(getRetryCount()-count);
							onReconnectAttempt(getHost(), getPort(),
					                (count+1), retrycn-1, getRetryCount(), getRetryInterval(),
					                1, sourcePort, retry);
							// The listener sets retry[0] true to decline. The port is then marked
							// 2 and skipped until onAutoReconnect or onDisconnected resets the
							// states.
							if(retry[0]){
								portsProcessed++;
								retryState=2;
								CollectionUtil.put(retryStatesByPort,Integer.valueOf(sourcePort), Integer.valueOf(retryState));
								continue;
								}
							
							// Assumes all three saved maps hold this port. On success
							// requestForward registers the port again in the live maps. If the
							// port is already live there, it throws, and this counts as a failed
							// attempt.
							requestForward(CollectionUtil.get(savedBindAddressesByPort, Integer.valueOf(sourcePort)).toString(),sourcePort,CollectionUtil.get(savedHostsByPort, Integer.valueOf(sourcePort)).toString(),
								((Integer)CollectionUtil.get(savedForwardingPortsByPort, Integer.valueOf(sourcePort))).intValue());
							
							// If we're successful, set the count for this port to 0
							CollectionUtil.put(retryCountsByPort, Integer.valueOf(sourcePort), Integer.valueOf(0));
								// Update the retry state to 1 (Success)
							CollectionUtil.put(retryStatesByPort, Integer.valueOf(sourcePort), Integer.valueOf(1));
							portsProcessed++;
						}
						catch(Exception err)
						{
							count++;
							CollectionUtil.put(retryCountsByPort, Integer.valueOf(sourcePort), Integer.valueOf(count));
							
				            // On the failure, the state goes back to 0 (retry).
				            CollectionUtil.put(retryStatesByPort, Integer.valueOf(sourcePort), Integer.valueOf(0));
				            
				            onConnectFailed(CompressionException.codeOf(err), CompressionException.messageOf(err));
				            log("Re-establishing SSH Reverse Tunnel on port " + sourcePort + " failed.");

				            // Are we over the retry limit on this port?  Give it up in that case,
				            // posting an error that it's dead.
				            if(getRetryCount()>0 && count>=getRetryCount())
				            {
				            	// Mark this one as failed.
				            	CollectionUtil.put(retryStatesByPort, Integer.valueOf(sourcePort), Integer.valueOf(3));
				            	portsProcessed++;
				            	onConnectFailed(1057, "Retry count for port:"+ sourcePort+" has exceeded.");
				            	continue;
				            }				            
					    	else if(zombieTrigger != 0)
					    	{
					    		// Clear out any stagnant remote sessions.
					    		closeZombieSessions(sourcePort);
					    	}
						}
					}
					
					// Only ports actually attempted reach this pause; skipped or declined ports
					// continue without it.
					pause();
				}
				
				// If everything's exhausted, we're good to purge the saved maps for the ports.
				if(portsProcessed==CollectionUtil.size(savedBindAddressesByPort))
				{
					savedHostsByPort.clear();
					savedForwardingPortsByPort.clear();
					savedBindAddressesByPort.clear();
    				retryStatesByPort.clear();
    				retryCountsByPort.clear();
    				reestablishing=false;
    				log("All the tunnels are re-established.");
				}
			}
		}
	}

	
	 /**
     * Called for auto-reconnect.  Resets the retry states and counts and
     * starts re-establishing the saved tunnels.
     */
    @Override
    protected void onAutoReconnect()
    {
       	// Fresh retry maps, while the saved forwarding maps are kept as the work list.
       	retryStatesByPort=new Hashtable();
        retryCountsByPort=new Hashtable();
        reestablishing=true;
    }
    
	@Override
	public void onError(int errorCode, String errorMsg)
	{
		super.onError(errorCode, errorMsg);

		if(this.listener != null)
			this.listener.onError(errorCode, errorMsg);
	}

	/**
	 * Status notification, passed on to the listener.
	 */
	@Override
	public void onStatus(String operation, int errorCode, String errorMsg, String user)
	{
		super.onStatus(operation, errorCode, errorMsg, user);

		if(this.listener != null)
			this.listener.onStatus(operation, errorCode, errorMsg);
	}
	

	 /**
     * Notifies the listener of an attempt to re-establish a tunnel
     * when the connection was lost under auto-reconnect mode.
     */
    @Override
    protected void onReconnectAttempt(String operation, int status, int messageType,
            int server, int retryCount, int timeOut, int retryType,
            int port,boolean[] retry)
    {
    	if(listener!=null)
        {
    		listener.onReconnectAttempt(operation, status, messageType, server, retryCount, timeOut,
    				retryType, port, retry);
        }	
    }
    
	/**
	 * Called when the connection is lost.  With auto-reconnect enabled the
	 * forwarding information is saved so the tunnels can be re-established.
	 */
	@Override
	public void onDisconnected(int remainingBytes, String requestName)
	{
		super.onDisconnected(remainingBytes, requestName);

		if(getAutoReconnectMode() > 0)
		{
			//keep server port address as key for host address, forwarding port and 
			//bind address in backup (to make reconnection of tunnels possible)   
			if(reestablishing)
			{
				// On a disconnect during restoration, the ports not yet restored stay saved. Those
				// already restored are added back from the live maps.
				savedHostsByPort.putAll(hostsByPort);
				savedForwardingPortsByPort.putAll(forwardingPortsByPort);
				savedBindAddressesByPort.putAll(bindAddressesByPort);
			}
			else
			{
				// Shallow copies, so clearing the live maps below does not empty the saved ones.
				savedHostsByPort=(Hashtable)hostsByPort.clone();
				savedForwardingPortsByPort=(Hashtable)forwardingPortsByPort.clone();
				savedBindAddressesByPort=(Hashtable)bindAddressesByPort.clone();
			}
		}

		// States are reset so ports restored earlier are tried again. retryCountsByPort is not
		// reset here.
		retryStatesByPort=new Hashtable();
		// Clearing the live maps lets requestForward re-register the same ports without the
		// duplicate-port rejection.
		hostsByPort.clear();
		forwardingPortsByPort.clear();
		bindAddressesByPort.clear();

		if(this.listener != null)
			this.listener.onDisconnected(remainingBytes,requestName);
	}
	
	/**
	 * Notification that it could not connect, passed on to the listener.
	 */
	@Override
	public void onConnectFailed(int reasonCode, String bufferedOutput)
	{
		if(this.listener != null)
		{
			this.listener.onConnectFailed(reasonCode, bufferedOutput);
		}
	}

	/**
	 * If a listener has been declared, the new tunnel request is checked with
	 * the listener, which may deny the request.
	 */
	public void notifyTunnelRequest(String remotePortString,
			String technique, String remoteAddress, int remotePort,
			String localAddress, int localPort, boolean[] retval)
	{
		// Without a listener, retval is left as the caller set it.
		if(this.listener != null)
			this.listener.onTunnelRequest(remotePortString,
					technique, remoteAddress, remotePort, localAddress, localPort,
					retval);
	}

	/**
	 * Called when a channel is opened.  For forwarded channels a tunnel to the
	 * forwarding host and port is created and started.
	 * 
	 * @param bout The opened channel.
	 */
	@Override
	protected void onChannelOpened(SshChannel bout)
	{
		// Every channel here comes from createChannel, which always builds a ForwardedChannel.
		ForwardedChannel sb = (ForwardedChannel)bout;

		if(shouldForward(sb))
		{
			ForwardingTunnel tun = null;

			try
			{
				tun = createTunnel(sb);
				
				// An empty localForwardingHost means no local host is set on the tunnel.
				if(!StringUtil2.isEmpty(localForwardingHost))
					tun.setLocalHost(localForwardingHost);
				
				tun.connect(sb.getForwardHost(),sb.getForwardPort());
				tun.setRunning(true);
			}
			catch(CompressionException err)
			{
				onConnectFailed(err.getCode(), "Error when creating forwarding connection: " + CompressionException.messageOf(err));
				// A created tunnel stays listed so its channel is closed with the dead tunnels.
			}

			// tun is null only when createTunnel itself threw.
			if(tun != null)
				addTunnel(tun);
		}

		if(this.listener != null)
			this.listener.channelOpened(bout.getLocalId() + "");
	}

	/**
	 * Adds a forwarding connector to the tunnel list.
	 * 
	 * @param tun
	 */
	private void addTunnel(ForwardingTunnel tun)
	{
		tunnels.add(tun);
	}

	/**
	 * Removes tunnel from list.
	 * 
	 * @param tunIndex
	 */
	private void removeTunnel(int tunIndex)
	{
		tunnels.removeElementAt(tunIndex);
	}

	/**
	 * Stops the tunnel of a closed channel.
	 */
	@Override
	protected void onChannelClosed(SshChannel bout)
	{
		if(shouldForward((ForwardedChannel)bout))
		{
			// Only marks the tunnel stopped. The socket close, channel close and removal happen in
			// closeDeadTunnels.
			ForwardingTunnel tun = findTunnel(bout);
			if(tun != null)
				tun.setRunning(false);
		}

		if (this.listener != null)
			this.listener.channelClosed(bout.getLocalId() + "");
	}

	/**
	 * Passes the end of input of a channel on to its tunnel.
	 */
	@Override
	protected void onChannelEof(SshChannel bout)
	{
		if(shouldForward((ForwardedChannel)bout))
		{
			ForwardingTunnel tun = findTunnel(bout);
			if(tun != null)
				tun.setEof(true);
		}

		if (this.listener != null)
			this.listener.channelEof(bout.getLabel());
	}

	/**
	 * Notifies interested parties of a request made over a channel.
	 * 
	 * @param bout An established channel.
	 * @param request The request name.
	 * @param requestContent Any content associated with the request.
	 * @param needReply Indicates whether or not a success/failure reply should
	 *        be returned.
	 */
	@Override
	protected void onChannelRequest(SshChannel bout, String request,
			BitBuffer requestContent, boolean[] needReply)
	{
		super.onChannelRequest(bout, request, requestContent, needReply);
		
		if (this.listener != null)
			this.listener.channelRequest(bout.getLabel(), request, requestContent.getData(), needReply);
	}

	/**
	 * Notifies interested parties of a success or failure reply
	 * received for a channel.
	 * 
	 * @param bout An established channel.
	 * @param request The request name.
	 * @param requestContent Any content associated with the reply.
	 */
	@Override
	protected void onChannelReply(SshChannel bout, String request,
			BitBuffer requestContent)
	{
		super.onChannelReply(bout, request, requestContent);

		if (this.listener != null)
			this.listener.channelReply(bout.getLabel(), request, requestContent.getData());
	}

	/**
	 * Stops the tunnel of a failed channel.
	 * 
	 * @param bout An established channel.
	 */
	@Override
	protected void onChannelFailed(SshChannel bout)
	{
		if(shouldForward((ForwardedChannel)bout))
		{
			ForwardingTunnel tun = findTunnel(bout);
			if(tun != null)
				tun.setRunning(false);
		}

		if (this.listener != null)
			this.listener.channelFailed(bout.getLocalId() + "");
	}

	/**
	 * Passes data arriving on a channel on to its tunnel and the listener.
	 * 
	 * @param bout An established channel.
	 * @param data The bytes from server.
	 */
	@Override
	protected void onChannelData(SshChannel bout, BitBuffer data)
	{
		// Read once so the tunnel and the listener receive the same bytes.
		byte[] mydata = data.readBytes();

		if(shouldForward((ForwardedChannel)bout))
		{
			// Find the forwarding object.
			ForwardingTunnel tun = findTunnel(bout);
			if(tun != null)
				tun.write(mydata);
		}

		if(this.listener != null)
			this.listener.dataReceived(bout.getLabel(), mydata);
	}

	/**
	 * Gets the buffer size of the tunnels.
	 * 
	 * @return The buffer size of the tunnels.
	 */
	public int getBufferSize()
	{
		return bufferSize;
	}

	/**
	 * Sets the buffer size of the tunnels.
	 * 
	 * @param bufferSize The buffer size of the tunnels.
	 */
	public void setBufferSize(int bufferSize)
	{
		this.bufferSize = bufferSize;
	}

	/**
	 * Checks the connection status, then checks the tunnels and closes
	 * those which are done.
	 */
	@Override
	void checkStatus(int timeElapsed) throws CompressionException
	{
		super.checkStatus(timeElapsed);

		// Skips a nested checkStatus while cleanup is running. The finally clears the flag even if
		// cleanup throws.
		if(!processingTunnels)
		{
			processingTunnels = true;

			try
			{
				closeDeadTunnels();
			}
			finally
			{
				processingTunnels = false;
			}
		}
	}

	private ForwardingTunnel findTunnel(SshChannel bout) {
		for(int i = 0; i < tunnels.size(); i++)
		{
			ForwardingTunnel ipt = (ForwardingTunnel)tunnels.get(i);

			// Channels are compared by identity, and the first matching tunnel is returned.
			if(ipt != null && ipt.getChannel() == bout)
			{
				return ipt;
			}
		}

		return null;
	}

	private boolean shouldForward(ForwardedChannel ssbout)
	{
		// A channel gets a tunnel only when a non-empty forward host was set when it opened.
		return !StringUtil2.isEmpty(ssbout.getForwardHost());
	}

	private ForwardingTunnel createTunnel(SshChannel bout)
	{
		ForwardingTunnel sb =
			new ForwardingTunnel(listener, connectionLock, bout, this);

		sb.setConnectionTimeout(this.connectionTimeout);
		sb.setTcpNoDelay(false);
		// 64 KiB chunks with 128 KiB socket buffers. The stream buffer size comes from the
		// ForwardingConnectionBufferSize option, 256 KiB by default.
		sb.setChunkSize(65536);
		sb.setSendBufferSize(0x20000); // 128k
		sb.setReceiveBufferSize(0x20000); // 128k
		sb.setBufferSize(this.bufferSize);
		sb.setProxySettings(getProxySettings());
		return sb;
	}

	private void closeDeadTunnels() {
		// Check on the forwarding objects.
		synchronized(connectionLock)
		{
			// Walks backwards so removeTunnel(i) does not shift entries not yet visited.
			for(int i = tunnels.size() - 1; i >= 0; i--)
			{
				ForwardingTunnel tun = (ForwardingTunnel)tunnels.get(i);

				try
				{
					tun.poll();
				}
				catch(Exception err)
				{
					// Stop and close the tunnel on failure.
					try { tun.setRunning(false); } catch(Exception err2) { };
					// Cleanup errors are ignored so the finally below still runs for this tunnel.
					try { tun.close(); } catch(Exception err2) { }
				}
				finally
				{
					// If this tunnel is done, close what is left of it and
					// of its channel.
					if(!tun.isBusy())
					{
						if(!tun.isRunning())
						{
							// The socket is closed only once the tunnel is neither busy nor
							// running and canClose allows it. The channel is closed only after the
							// socket is.
							try { if(tun.isSocketOpen() && tun.canClose()) tun.close(); } catch(Exception err) { };
						}

						// Close the channel once the socket is closed.
						if(!tun.isSocketOpen())
							try { if(!tun.getChannel().isClosed() && tun.shouldCloseChannel()) closeChannel(tun.getChannel()); } catch(Exception err) { };

						// If we've cleared everything else, pull this
						// entry from the list.
						if(!tun.isSocketOpen() && tun.getChannel().isClosed())
						{
							// Removed only when both socket and channel are closed. Otherwise the
							// next checkStatus tries again.
							removeTunnel(i);
						}
					}
				}
			}
		}
	}

}
