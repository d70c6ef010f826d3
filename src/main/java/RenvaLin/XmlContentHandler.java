package RenvaLin;

/**
 * handle serializing a document by element
 */
public class XmlContentHandler extends AbstractExporter
{
	public ExportWriter handler;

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
		this.handler.writeText(s);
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
				this.handler = new ExportWriter(connection);
			}
			else
			{
				this.handler = new NestedExportWriter(connection);
			}
		}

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
			if(object instanceof ResultHandler2)
			{
				this.handler.writeResponse((ResponseHandler) object);
			}
		}
	}

	@Override
	public void start()
			throws ProviderException
	{
		this.handler.setRepeatElements(this.repeatElementXpaths);
		this.handler.setElementNames(this.elementNames);
	}

	@Override
	public void writeChars(char[] string, int startAt, int endAt)
			throws Exception
	{
		this.handler.writeChars(string, startAt, endAt);
	}

	@Override
	public void finish()
			throws ProviderException
	{
		if(this.handler != null)
		{
			this.handler.finish();
		}
	}
}
