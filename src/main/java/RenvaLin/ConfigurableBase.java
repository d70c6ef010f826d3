/*
 * Base class for components, holding shared byte constants, a lock object, charset settings and a
 * pending-exception slot. Constructors require a non-null lock and take the charset mode from the
 * default locale. setException keeps only the first error until it is cleared with null, and
 * throwPending rethrows and clears it under the same lock. handleProperty reads or sets a few
 * named options and rejects unknown names with code 202.
 */
package RenvaLin;

import java.io.File;
import java.util.Locale;

public class ConfigurableBase
{
	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final char[] EMPTY_CHARS = new char[0];
	public static final byte[] CR_BYTE = new byte[1];
	public static final byte[] LF_BYTE = new byte[1];
	public static final byte[] CRLF_BYTES = new byte[2];
	public static final byte[] DOUBLE_CRLF_BYTES = new byte[4];
	public boolean initialized = false;
	protected CharsetSettings charsetState = new CharsetSettings(false);
	protected ComponentException pendingException = null;
	protected ComponentException pendingError = null;
	protected boolean closed = false;
	protected Object lock = null;
	public static String LINE_SEPARATOR;
	public static byte[] LINE_SEPARATOR_BYTES;
	public static String FILE_SEPARATOR;
	public static boolean usePlatformSecurityApi = true;
	public static boolean useLegacyFlag = false;

	/**
	 * Fills the CR, LF and CRLF arrays with bytes 13 and 10 and reads platform values once per
	 * class load.
	 */
	static
	{
		CR_BYTE[0] = 13;
		LF_BYTE[0] = 10;
		CRLF_BYTES[0] = 13;
		CRLF_BYTES[1] = 10;

		DOUBLE_CRLF_BYTES[0] = 13;
		DOUBLE_CRLF_BYTES[1] = 10;
		DOUBLE_CRLF_BYTES[2] = 13;
		DOUBLE_CRLF_BYTES[3] = 10;

		// Falls back to "\r\n" when the line.separator property is missing.
		LINE_SEPARATOR = System.getProperty("line.separator", "\r\n"); 
		LINE_SEPARATOR_BYTES = StringUtil2.toBytes(LINE_SEPARATOR);
		FILE_SEPARATOR = File.separator;
		// The security-API flag is static, so turning it off for this VM affects every instance.
		String vmname = System.getProperty("java.vm.name");
		if ((vmname != null) && 
				(vmname.equalsIgnoreCase("Dalvik")))
		{
			usePlatformSecurityApi = false;
		}
	}

	/** A component that synchronizes on an object of its own. */
	protected ConfigurableBase()
	{
		// Each instance then synchronizes on a private object nobody else holds.
		this(new Object());
	}

	protected ConfigurableBase(Object lock)
	{
		this.setLock(lock);
		this.setCharsetMode(this.defaultCharsetMode());
	}

	public void setLock(Object lock)
	{
		if (lock == null)
		{
			throw new ComponentException(202, "Synchronization object cannot be null.");
		}

		this.lock = lock;
	}

	/**
	 * Returns mode 1 for the Japan or Japanese locale and 0 for any other.
	 */
	protected int defaultCharsetMode()
	{
		Locale l = Locale.getDefault();
		if ((l.equals(Locale.JAPAN)) || (l.equals(Locale.JAPANESE)))
		{
			return 1;
		}
		return 0;
	}

	public void setCharsetMode(int mode)
	{
		this.charsetState.setMode(mode);
	}

	public int getCharsetMode()
	{
		return this.charsetState.getMode();
	}

	public void setCharset(String charset)
	{
		this.charsetState.setCharset(charset);
	}

	public String getCharset()
	{
		return this.charsetState.getCharset();
	}

	/**
	 * Passing null clears the slot; otherwise a later error never replaces an earlier one, and any
	 * exception that is not a ComponentException is wrapped in one.
	 */
	public void setException(Exception e)
	{
		synchronized(this.lock)
		{
			if (e == null)
			{
				this.pendingException = null;
			}
			else if (this.pendingException == null)
			{
				this.pendingException = ((e instanceof ComponentException) ? (ComponentException)e : new ComponentException(e));
			}
		}
	}

	/**
	 * pendingException is checked first; if both slots are set, only it is thrown and pendingError
	 * stays for the next call.
	 */
	protected void throwPending() throws ComponentException
	{
		synchronized(this.lock)
		{
			if (this.pendingException != null)
			{
				try
				{
					throw this.pendingException;

				}
				finally
				{
					this.pendingException = null;
				}
			}
			if (this.pendingError != null)
			{
				try
				{
					throw this.pendingError;
				}
				finally
				{
					this.pendingError = null;
				}
			}
		}
	}

	/**
	 * A query returns the current value as text, a set returns ""; the two security-API names are
	 * inverse views of one static flag shared by all instances.
	 */
	protected String handleProperty(OptionSet prop) throws ComponentException
	{ 
		if (prop.is("UsePlatformSecurityAPI"))
		{
			if (prop.isQuery()) 
			{
				return "" + usePlatformSecurityApi;
			}
			usePlatformSecurityApi = prop.getBoolean();
		}
		else if (prop.is("UseManagedSecurityAPI"))
		{
			if (prop.isQuery())
			{
				return "" + (!usePlatformSecurityApi); 
			}
			usePlatformSecurityApi = (!prop.getBoolean());
		}
		else if ((prop.is("charset")) || (prop.is("encoding")))
		{
			if (prop.isQuery())
			{
				return this.getCharset();
			}
			this.setCharset(prop.getValue());
		}
		else if (prop.is("charsetmode"))
		{
			if (prop.isQuery())
			{
				return "" + this.getCharsetMode();
			}
			this.setCharsetMode(prop.getInt());
		}
		else
		{
			throw new ComponentException(202, "Unknown config property name \"" + prop.getName() + "\".");
		}
		return "";
	}

	public String getProperty(String propName) throws ComponentException
	{
		return handleProperty(new OptionSet(propName));
	}

	public void setStatusFromException(ComponentException e)
	{ 
		if (e != null)
		{ 
			setStatus(e.getCode(), e.getMessage()); 
		}
		else
		{
			setStatus(0, "OK");
		}
	}

	/**
	 * Does nothing here; setStatusFromException reaches it, so status codes take effect only in a
	 * subclass that overrides it.
	 */
	public void setStatus(int status, String msg)
	{
	}
}
