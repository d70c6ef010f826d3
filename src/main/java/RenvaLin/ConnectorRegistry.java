/*
 * Maps a connector's simple name to its property catalog. The name is matched case-insensitively
 * in CONNECTOR_NAMES, and the entry at the same position in CONNECTOR_CLASS_KEYS becomes the
 * lookup key. lookupConnector then turns that key into a catalog singleton, which is wrapped in a
 * ConnectorInfo. The two arrays are parallel, so adding or reordering a connector means changing
 * both at the same position.
 */
package RenvaLin;

public class ConnectorRegistry
{
	//*********************************************************************************
	// Static member variables
	//*********************************************************************************

	/**
	 * Simple names of connectors
	 */
	public static final String CONNECTOR_NAMES[] =
	{
		"jdbc",
		"cloudhub",
		"apiserver",
		"enterprisehub",
		"sync",
		"arcesb",
		"tableau",
		"odbc",
		"informatica",
		"alation",
		"asteria",
		"py",
		"php",
		"go"
	};
	
	/**
	 * Corresponding keys used for lookups
	 */
	private static final String CONNECTOR_CLASS_KEYS[] =
	{
		"jdbc",
		"datahubh",
		"odatah",
		"enthubh",
		"synch",
		"connector",
		"tableau",
		"odbc",
		"informatica",
		"alation",
		"asteria",
		"py",
		"php",
		"go"
	};

	//*********************************************************************************
	// Public member functions
	//*********************************************************************************

	public static ConnectorInfo forName(String connName)
	{
		// -1 marks "no match"; the loop stops at the first name that matches.
		int index = -1;
		for (int x = 0; x < CONNECTOR_NAMES.length; x++)
		{
			if (CONNECTOR_NAMES[x].equalsIgnoreCase(connName))
			{
				index = x;
				break;
			}
		}
		
		// Unknown names, including null, end here with null.
		if (index == -1)
			return null;
		
		// Example: "CloudHub" matches index 1, which gives the key "datahubh" and resolves to
		// ExcelDriverProperties.instance.
		NameListSource catalog = lookupConnector(CONNECTOR_CLASS_KEYS[index]);
		// Keeps a ConnectorInfo from being built around a null catalog.
		if (catalog == null)
			return null;
			
		return new ConnectorInfo(catalog);
	}

	private static NameListSource lookupConnector(String prefix)
	{
		// Keys are compared case-insensitively. Every key in CONNECTOR_CLASS_KEYS has a branch
		// below, and any other prefix falls through to null.
		if ("jdbc".equalsIgnoreCase(prefix))
			return ExcelPropertyCatalog.instance;
		if ("datahubh".equalsIgnoreCase(prefix))
			return ExcelDriverProperties.instance;
		if ("odatah".equalsIgnoreCase(prefix))
			return ExcelPropertyCatalog2.instance;
		if ("enthubh".equalsIgnoreCase(prefix))
			return ExcelPropertyList.instance;
		if ("synch".equalsIgnoreCase(prefix))
			return ExcelPropertyMetadata.instance;
		if ("connector".equalsIgnoreCase(prefix))
			return ExcelConnectionProperties5.instance;
		if ("tableau".equalsIgnoreCase(prefix))
			return ExcelConnectionProperties3.instance;
		if ("odbc".equalsIgnoreCase(prefix))
			return ExcelPropertyMetadata2.instance;
		if ("informatica".equalsIgnoreCase(prefix))
			return ExcelConnectionProperties.INSTANCE;
		if ("alation".equalsIgnoreCase(prefix))
			return ExcelConnectionProperties6.INSTANCE;
		if ("asteria".equalsIgnoreCase(prefix))
			return ConnectionProperties.INSTANCE;
		if ("py".equalsIgnoreCase(prefix))
			return ExcelConnectionProperties2.INSTANCE;
		if ("php".equalsIgnoreCase(prefix))
			return ConnectionPropertyList.instance;
		if ("go".equalsIgnoreCase(prefix))
			return ExcelConnectionProperties4.instance;
		return null;
	}
}
