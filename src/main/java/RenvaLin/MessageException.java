package RenvaLin;

/**
 * 带消息的异常。<br>
 */
public class MessageException extends DataException {
	/**
	 * <code>MessageException</code> 的构造。<br>
	 */
	public MessageException() {
	}

	/**
	 * <code>MessageException</code> 的构造。<br>
	 * @param msg 要存储在异常中的消息。
	 */
	public MessageException(String msg) {
		// The message is passed unchanged to DataException.
		super(msg);
	}

}
