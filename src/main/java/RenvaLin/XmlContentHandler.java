/*
 * Forwards export output to the XmlTableWriter held in handler. initialize creates the writer if
 * none is set and gives it aggregate names, start passes repeat element xpaths and element names,
 * and the write methods add text, characters or ResponseHandler objects. initialize must run
 * before start or any write, since those use handler without a null check. finish flushes only
 * when a writer exists.
 */
package RenvaLin;

/**
 * handle serializing a document by element
 */
public class XmlContentHandler extends AbstractExporter
{
	public XmlTableWriter handler;

	public XmlContentHandler()
			throws ProviderException
	{
		super();
	}

	public XmlContentHandler(Connection2 m_connection)
			throws ProviderException
	{
		super(m_connection);
	}

	@Override
	public void writeText(String s)
	{
		this.handler.addText(s);
	}

	@Override
	public void initialize(Connection2 connection)
			throws ProviderException
	{
		this.loadOpSettings(connection);

		if(this.handler == null)
		{
			if(this.aggregateNames.size() == 0)
			{
				this.handler = new XmlTableWriter(connection);
			}
			else
			{
				this.handler = new XmlTableWriter(connection);
			}
		}

		// Sub repeat elements are merged here, so start must follow initialize for them to reach
		// the writer.
		this.repeatElementXpaths.addAll(this.subRepeatElements);

		if(this.aggregateNames.size() > 0)
		{
			this.handler.setAggregateNames(this.aggregateNames);
		}
	}

	@Override
	public void writeObject(Object object)
	{
		if(object != null)
		{
			// Null and objects of any other type are dropped without error.
			if(object instanceof ResponseHandler)
			{
				this.handler.addHandler((ResponseHandler) object);
			}
		}
	}

	@Override
	public void start()
			throws ProviderException
	{
		this.handler.setRepeatElementXpaths(this.repeatElementXpaths);
		this.handler.setElementNames(this.elementNames);
	}

	@Override
	public void writeChars(char[] string, int startAt, int endAt)
			throws Exception
	{
		this.handler.addCharacters(string, startAt, endAt);
	}

	@Override
	public void finish()
			throws ProviderException
	{
		if(this.handler != null)
		{
			this.handler.flush();
		}
	}
}
