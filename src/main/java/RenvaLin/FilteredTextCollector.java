package RenvaLin;

/**
 * Collects text lines and decides whether a sheet matches the configured filters.
 */
public class FilteredTextCollector implements TextListener
{
	private StringBuffer	output;

	// the following fields are not thread safe state, they only hold data for the current call to accept()
	private byte			currentBytes[];
	private String			nameFilter;
	private String			extFilter;
	private String			pathFilter;
	private String			sheetFilter;
	private String			currentName;
	private String			currentExt;
	private String			currentPath;

	/**
	 * @param pathFilter  the folder an item must be found in ("" for any)
	 * @param nameFilter  the name an item must have ("" for any)
	 * @param extFilter   the extension an item must have ("" for any)
	 * @param sheetFilter the name the first sheet of a workbook item must have ("" for any)
	 */
	public FilteredTextCollector(String pathFilter, String nameFilter, String extFilter, String sheetFilter)
	{
		// Null filters become empty strings, and an empty string places no restriction on that
		// field.
		this.pathFilter = pathFilter == null ? "" : pathFilter;
		this.nameFilter = nameFilter == null ? "" : nameFilter;
		this.extFilter = extFilter == null ? "" : extFilter;
		this.sheetFilter = sheetFilter == null ? "" : sheetFilter;
		reset();
	}

	/** The lines collected since the last reset. */
	public String getText()
	{
		return output.toString();
	}

	/**
	 * Resets the collector.
	 */
	public void reset()
	{
		// Discards every line collected so far.
		output = new StringBuffer();
	}

	/**
	 * Checks whether the sheet matches the filters.
	 * 
	 * @param bytes byte[] the bytes making up the sheet
	 * @param sheetPath String name of the path the sheet was found in
	 * @param sheetName String name of the sheet
	 * @param sheetExt String extension of the sheet
	 * @param accept boolean flag that is set when the sheet matches
	 */
	@Override
	public void accept(byte bytes[], String sheetPath, String sheetName, String sheetExt, boolean accept[])
	{
		// Set the primary bytes.
		currentBytes = bytes;
		// The current* fields are overwritten on every call, even when the item is then rejected.
		// They hold only the latest item.
		currentPath = sheetPath;
		currentName = sheetName;
		currentExt = sheetExt;
		// Check whether the sheet matches (so we know whether to test the contents)
		if (accept[0])
			return; // Already accepted

		if (nameFilter.length() == 0 && extFilter.length() == 0 && pathFilter.length() == 0 && sheetFilter.length() == 0)
			return; // No filter - reject
		// Filters compare exactly and case-sensitively. Every non-empty filter must match for the
		// item to pass.
		if (pathFilter.length() != 0 && !pathFilter.equals(sheetPath))
			return;
		if (nameFilter.length() != 0 && !nameFilter.equals(sheetName))
			return;
		if (extFilter.length() != 0 && !extFilter.equals(sheetExt))
			return;
		// Check the sheet name
		if (sheetFilter.length() != 0)
		{
			// If the bytes cannot be opened, the sheet name check is skipped and the item is still
			// accepted.
			try
			{
				XlsxBytesReader xlsReader = new XlsxBytesReader(bytes);
				String sheetName2 = xlsReader.getSheetName();
				if (!sheetFilter.equals(sheetName2))
					return;
			}
			catch (CompressionException e)
			{
				// Unable to open, cannot check the sheet (ignore)
			}
		}
		// Values are acceptable
		accept[0] = true;
	}

	/**
	 * Appends a line to the output.
	 * 
	 * @param str The line to append.
	 */
	@Override
	public void appendLine(String str)
	{
		// Each line ends with CRLF regardless of platform.
		output.append(str + "\r\n");
	}
}
