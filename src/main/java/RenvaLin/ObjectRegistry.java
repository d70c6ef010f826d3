package RenvaLin;

import java.util.Hashtable;

/**
 * This class is a registry for all the available xcellcore
 * objects, implemented internally as a hashtable.
 */
final class ObjectRegistry
{
	// properties
	private int nextId = 0;

	/**
	 * Keys are Long. Lookups must pass a long (or a Long) so that autoboxing produces a matching
	 * key type.
	 */
	private Hashtable<Long, ResourceEntry> entries = new Hashtable<Long, ResourceEntry>();

	public ObjectRegistry()
	{
	}


	/**
	 * Creates and registers an entry for the given prototype.
	 */
	public ResourceEntry create(int ctxId, String name, PreparedQuery proto)
	  throws Exception
	{
		// Ids run 1 to 999999, then 0, 1 and so on. After a wrap, put replaces any entry still
		// stored under a reused id.
		ResourceEntry entry = new ResourceEntry(nextId(), name);

		entry.owner = proto;

		// outputs
		entry.outputs = new ParameterInfo[proto.getParameters().length];

		// One output descriptor per prototype parameter, carrying the parameter's type as a
		// string.
		for (int i=0; i < entry.outputs.length; i++)
		{
	  		entry.outputs[i] = new ParameterInfo
			(
		 		"", "", "",
		 		String.valueOf(proto.getParameters()[i].getType()),
		 		"",
				ctxId ,
				0,
				253,
				128,
				0
			);
		}

		// Holds one value slot per output, so both arrays must keep the same length.
		entry.values = new Object[entry.outputs.length];

		// inputs
		entry.inputs = new ParameterInfo[proto.getColumns().length];

		// One input descriptor per result column, carrying that column's name and type name.
		for (int i=0; i < entry.inputs.length; i++)
		{
	  		entry.inputs[i] = new ParameterInfo
			(
		 		"",
		 		proto.getColumns()[i].getName(),
		 		proto.getColumns()[i].getName(),
		 		proto.getColumns()[i].getTypeName(),
		 		proto.getColumns()[i].getTypeName(),
		 		ctxId,
		 		0,
		 		253,
		 		0,
		 		0
			);
		}

		// add entry to the hashtable.
		entries.put(entry.id, entry);


		// return
		return entry;
	}

	/**
	 * Removes the entry with the given id.
	 */
	public void remove(long id)
	{
		// Ids that are not present are ignored.
		if (entries.containsKey(id))
		{
			entries.remove(id);
		}
	}

	/**
	 * xcellcore object entry getter
	 */
	public ResourceEntry get(long value)
	{
		return entries.get(value);

	}

	// nextId, wraps around after 999999
	private long nextId()
	{
		// The counter is an int but is returned widened to long, to match the Long keys.
		if (nextId >= 999999)
			nextId = 0;
		else
			nextId++;

		return nextId;
	}
}
