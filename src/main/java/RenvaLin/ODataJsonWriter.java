/*
 * Writes OData query results as JSON text into the inherited output buffer, using the layout of
 * the requested OData version. init derives the entity type name and base URI. writeHeader opens
 * the response wrapper, adding an optional callback and, from version 3, the metadata context and
 * count. writeEntry appends one entity per call, with its related rows and column values.
 * entryCount decides where commas go between entries, and the buffer is flushed after 151
 * unflushed entries. Errors passed to onError set the failed flag.
 */
package RenvaLin;

import java.util.Enumeration;
import java.util.Vector;

class ODataJsonWriter extends ODataWriterBase
{
	public static String	METADATA_KEY	= "__metadata";
	public static String	URI_KEY			= "uri";
	public static String	TYPE_KEY		= "type";

	private int				entryCount		= 0;
	private String			entityTypeName	= null;
	private String			entityBaseUri	= null;
	private boolean			failed			= false;

	/**
	 * Returns true if this writer is enabled. Otherwise, returns false.
	 */
	@Override
	protected boolean isEnabled()
	{
		return true;
	}

	/**
	 * When a render error occurs, record that it failed.
	 */
	@Override
	protected void onError(RenderContext visitor, ProviderException e) throws ProviderException
	{
		super.onError(visitor, e);
		// The flag is set only after the base handling returns; if the base onError throws, failed
		// stays unchanged.
		failed = true;
	}

	@Override
	protected void writeHeader(RenderContext visitor, EntityContext item) throws ProviderException
	{
		//
		String callback = getCallback();
		if (!StringUtil.isEmpty(callback))
			output.append(callback).append("(");
		//
		if (odataVersion >= 3)
		{
			// Version 4 and later use the @odata.context key; version 3 uses odata.metadata.
			if (odataVersion>=4)
				output.append("{\"@odata.context\":\"");
			else
				output.append("{\"odata.metadata\":\"");
			output.append(serviceRoot).append("$metadata#").append(StringUtil.escape(entitySet)).append("\",");
			//
			String inlineCount = "";
			// The return count is copied into the JSON as-is, and a missing count is written as 0.
			String rowCount = options.getValue("odata:return_count", true);
			if (odataVersion < 4)
			{
				// Version 3 writes odata.count only when the inline count option equals allpages,
				// ignoring case.
				String inlineOption = options.getValue("odata:inlinecount", true);
				if (StringUtil.equalsIgnoreCase(inlineOption, "allpages"))
					inlineCount = "\"odata.count\":" + (rowCount == null ? "0" : rowCount) + ",";
			}
			else	// odataVersion>=4
			{
				// Version 4 writes @odata.count when the count option is true or a return count
				// value is present.
				if (StringUtil.toBoolean(options.getValue("odata:count", true), false) || !StringUtil.isEmpty(options.getValue("odata:return_count", false)))
					inlineCount = "\"@odata.count\":" + (rowCount == null ? "0" : rowCount) + ",";
			}
			if (!StringUtil.isEmpty(inlineCount))
				output.append(inlineCount);
			output.append("\"value\":[");
		}
		else
		{
			// Version 1 puts the array directly under d; version 2 nests it inside d.results.
			if (odataVersion == 1)
				output.append("{\r\n").append("\"d\" : ");
			else
				output.append("{\r\n").append("\"d\" : {\r\n").append("\"results\": ");
			output.append("[");
		}
	}

	@Override
	protected void writeEntry(RenderContext visitor, EntityContext eItem) throws ProviderException
	{
		totalEntries++;
		beginEntry(eItem);
		// Write the callback for a single entry
		if (singleEntity)
		{
			// For a single entity the callback is also written in front of the entry itself.
			String callback = getCallback();
			if (!StringUtil.isEmpty(callback))
				output.append(callback).append("(");
		}
		// A comma goes before every entry except the first. entryCount only rises once an entry is
		// complete.
		if (entryCount > 0)
			output.append(", ");
		output.append("{");
		// Write the metadata stuff
		if (singleEntity)
		{
			if (odataVersion >= 3)
			{
				if (odataVersion>=4)
					output.append("\"@odata.context\":\"").append(serviceRoot).append("$metadata#").append(StringUtil.escape(entitySet)).append("/$entity\"");
				else
					output.append("\"odata.metadata\":\"").append(serviceRoot).append("$metadata#").append(StringUtil.escape(entitySet)).append("/@Element\"");
				writeSeparator();
			}
			else
				output.append("\"d\" : {\r\n");
		}
		// Below version 3, each entry carries a __metadata object with the entity URI and type.
		if (odataVersion < 3)
			writeMetadata(entityBaseUri, entityTypeName, "");
		//
		EntityContext parent = visitor.getParentItem();
		for (int r = 1; r <= eItem.count("relationship:name"); r++)
		{
			String rName = eItem.getValueAt("relationship:name", r);
			String safeName = NameMapper.mapName(rName);
			String rTableName = eItem.getValueAt("relationship:table", r);
			String relType = eItem.getValueAt("relationship:type", r);
			// Related columns sit in the parent item under the relationship's mapped name plus a
			// colon; a relationship with none is skipped.
			Vector relatedNames = parent.getNames(safeName + ":*");
			if (relatedNames.size() > 0)
			{
				Vector columns = (Vector) relatedColumns.get(safeName);
				// The row count comes from the <name>_count value and defaults to 0.
				int rowCount = StringUtil.toInt(eItem.getValue(safeName + "_count"), 0);
				if (StringUtil.toTypeCode(relType) == 1)
					rowCount = 1;	// single-valued relationships always have one row
				String[] colNames = null;
				String[] colValues = null;
				String[] colTypes = null;
				String rowKey;
				String rowKeyType;
				if (odataVersion < 3)
					writeSeparator();
				output.append("\"").append(rName).append("\": ");
				// Now build the related values
				Boolean allNulls = true;
				StringBuffer lists = new StringBuffer();
				// Collect the information
				colNames = new String[relatedNames.size()];
				colValues = new String[relatedNames.size()];
				colTypes = new String[relatedNames.size()];
				for (int y = 0; y < relatedNames.size(); y++)
				{
					String checkCol = relatedNames.get(y).toString();
					// A column is kept if no column list is registered for the relationship, or if
					// the list contains it. Slots left null are skipped when rows are written.
					if ((null == columns || columns.contains(checkCol)) && checkCol.startsWith(safeName + ":"))
					{
						colNames[y] = checkCol;
						colValues[y] = parent.getValue(checkCol, true);
						// Example: for relationship Orders and column Orders:Total, the suffix is
						// Total and the type is read from Orders_Total_type.
						String suffix = checkCol.substring(safeName.length() + 1);
						colTypes[y] = parent.getValue(safeName + "_" + suffix + "_type");
					}
				}
				// Now write the actual rows
				for (int x = 0; x < rowCount; x++)
				{
					lists.append("{");
					if (odataVersion < 3)
					{
						// Row keys are read 1-based. String keys are quoted with doubled single
						// quotes, so O'Neil becomes 'O''Neil' before it is escaped and wrapped in
						// parentheses.
						rowKey = eItem.getValueAt(safeName + "_key", x + 1);
						if (!StringUtil.isEmpty(rowKey))
						{
							rowKeyType = eItem.getValueAt(safeName + "_key_type", x + 1);
							if (StringUtil.equalsIgnoreCase(rowKeyType, "string"))
								rowKey = "'" + rowKey.replace("'", "''") + "'";
							rowKey = "(" + JsonUtil.escape(rowKey) + ")";
						}
						writeMetadataTo(serviceRoot + rTableName, namespace + "." + rTableName, rowKey, lists);
						appendSeparator(lists);
					}
					boolean nextValues = false;
					for (int y = 0; y < relatedNames.size(); y++)
					{
						if (null == colNames[y])
							continue;
						// read the data
						String value = eItem.getValue(colNames[y] + "_" + x);
						if (allNulls && !StringUtil.isEmpty(value))
							allNulls = false;
						// now write
						if (nextValues)
							appendSeparator(lists);
						nextValues = true;
						writeValueTo(colValues[y], colTypes[y], value, lists);
					}
					lists.append("}");
					if (x < rowCount - 1)
						appendSeparator(lists);
				}
				// If every value in every row is empty, a collection (type code 0) is written as
				// [] and any other relationship as null.
				if (allNulls)
				{
					if (StringUtil.toTypeCode(relType) == 0)
						output.append("[]");
					else
						output.append("null");
				}
				else
				{
					// Type code 0 wraps the row objects in a JSON array; other types write the row
					// objects directly.
					if (StringUtil.toTypeCode(relType) == 0)
						output.append("[").append(lists).append("]");
					else
						output.append(lists);
				}
				// And close the relationship
				if (odataVersion > 2)
					writeSeparator();
			}
		}

		// Now write the values
		boolean noCols = true;
		Enumeration enumeration;
		// With allAttributes set, every attribute of the item is written; otherwise only the keys
		// of columnMap are.
		if (allAttributes)
			enumeration = eItem.getNames((String) null, false).elements();
		else
			enumeration = columnMap.keys();
		for (; enumeration.hasMoreElements();)
		{
			String col = (String) enumeration.nextElement();

			ODataWriterBase.ColumnInfo ci = getColumnInfo(col);
			String genericColName = NameMapper.mapName(ci.name);
			// A non-empty select list keeps only the columns it names by mapped name, unless it
			// contains *.
			if (selectedColumns.size() > 0)
			{
				if (!selectedColumns.containsKey("*") && !selectedColumns.containsKey(genericColName))
					continue;
			}

			Vector rawValues = eItem.getValues(col, true);
			// Falls back to the mapped name when the raw column name has no values.
			if (null == rawValues)
				rawValues = eItem.getValues(genericColName, true);

			// From version 3 the first column gets no separator in front; earlier versions always
			// separate it from the metadata block.
			if (odataVersion < 3 || !noCols)
				writeSeparator();
			noCols = false;

			String colType = ci.type;
			if (!allAttributes)
				col = ci.name;
			// Only the first value of a multi-valued column is written, and a column with no
			// values is written as null.
			String value = null == rawValues ? null : (String) (rawValues.elementAt(0));
			writeValue(col, colType, value);
		}

		// When no column was written, a trailing ", " is removed if one is present.
		if (noCols)
			trimTrailingComma(output);
		// Close metadata
		if (singleEntity)
		{
			if (odataVersion <= 2)
				output.append("}");
		}
		// and close the entry
		output.append("}");

		// flush output data
		unflushedEntries++;
		// Output is flushed once more than 150 entries are buffered, so each flush sends 151
		// entries.
		if (unflushedEntries > 150)
		{
			flush(visitor);
			unflushedEntries = 0;
		}
		entryCount++;
	}

	// Returns the requested callback name, which must be a (dotted) script identifier
	private String getCallback() throws ProviderException
	{
		String callback = options.getValue("odata:callback", true);
		if (StringUtil.isEmpty(callback))
			return callback;
		// The callback must be made of Java identifiers joined by dots. The -1 limit keeps empty
		// parts, so "a..b" and a trailing dot are rejected; "app.cb" passes and "app-cb" fails.
		for (String part : callback.split("\\.", -1))
		{
			boolean valid = part.length() > 0 && Character.isJavaIdentifierStart(part.charAt(0));
			for (int i = 1; valid && i < part.length(); i++)
				valid = Character.isJavaIdentifierPart(part.charAt(i));
			if (!valid)
				throw JapaneseMessages.createError("CoreException", "Invalid callback name.", new Object[0]);
		}
		return callback;
	}

	// Writes the metadata block used by OData versions below 3
	private void writeMetadata(String uri, String type, String extra)
	{
		writeMetadataTo(uri, type, extra, output);
	}
	
	private void writeMetadataTo(String uri, String type, String extra, StringBuffer out)
	{
		out.append("\r\n").append("\"").append(ODataJsonWriter.METADATA_KEY).append("\": {\r\n");
		if (uri != null)
		{
			String realExtra = extra;
			// An empty extra part falls back to the escaped default key.
			if (StringUtil.isEmpty(extra))
				realExtra = JsonUtil.escape(defaultKey.toString());
			out.append("\"").append(ODataJsonWriter.URI_KEY).append("\": \"").append(uri).append(realExtra).append("\"");
		}
		if (type != null)
		{
			// A separator between uri and type is written only when both are present.
			if (uri != null)
				appendSeparator(out);
			out.append("\"").append(ODataJsonWriter.TYPE_KEY).append("\": \"").append(type).append("\"\r\n");
		}
		out.append("}");
	}
	
	private void trimTrailingComma(StringBuffer str)
	{
		String comma = ", ";
		if (StringUtil.equalsIgnoreCase(comma, str.substring(str.length() - comma.length())))
			str.delete(str.length() - comma.length(), str.length());
	}

	@Override
	public void init(RenderContext visitor) throws ProviderException
	{
		super.init(visitor);
		// Example: namespace NS and entity type Order give NS.Order. The base URI joins the
		// service root and entity set directly, with no separator added.
		entityTypeName = namespace + "." + entityType;
		entityBaseUri = serviceRoot + entitySet;
	}
}
