package RenvaLin;

import java.util.Hashtable;

/**
 * Record holding a name, a description and a set of properties.
 */
class AmqpError extends BaseRecord
{
	public AmqpError()
	{
		setTag(toTag(29L));
		setFormatCode(LIST8);
	}

	public AmqpError(String name, String description)
	{
		this();
		setName(name);
		setDescription(description);
	}		

	public String getName()
	{
		return getString(getField(0), null);
	}

	public String getDescription()
	{
		return getString(getField(1), "");
	}

	public Hashtable getProperties()
	{
		return asHashtable(getField(2));
	}

	public boolean hasDescription()
	{
		return hasField(1);
	}

	public boolean hasInfo()
	{
		return hasField(2);
	}
	
	public void setName(String name)
	{
		setField(encodeName(name), 0);
	}

	public void setDescription(String description)
	{
		setField(encodeString(description), 1);
	}

	/**
	 * Returns a new AmqpError copied from the indicated BaseRecord. If the record provided is null or 
	 * empty, null is returned instead. 
	 */
	public static AmqpError wrap(BaseRecord me)
	{
		if (me == null || me.isEmpty()) return null;
		AmqpError lcr = new AmqpError();
		lcr.copyFrom(me);
		return lcr;
	}
}
