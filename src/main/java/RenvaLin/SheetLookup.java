/*
 * Parses a sheet-qualified cell reference such as Sheet1!A1:B5 into a sheet name and a range. A
 * missing delimiter or any parse failure gives null rather than an exception.
 */
package RenvaLin;

public final class SheetLookup
{
	public final String name;
	public final AddressRule.Range range;
	public final boolean valid;
	
	private SheetLookup(String n, AddressRule.Range r)
	{
		name = n;
		range = r;
		valid = true;
	}
	
	private static boolean hasDelimiter(String value)
	{
		return value != null && (value.indexOf("#") != -1 || value.indexOf("!") != -1);
	}
	
	public static SheetLookup parse(String value) throws ProviderException
	{
		if (!hasDelimiter(value))
			return null;
		try
		{
			// When both delimiters appear, the first "#" marks the split, and any "!" becomes part
			// of the cell part.
			int delimIndex = value.indexOf("#");
			if (delimIndex == -1)
				delimIndex = value.indexOf("!");
			
			String name = CellRefUtil.normalizeSheetName(value.substring(0, delimIndex));
			String cellPart = value.substring(delimIndex + 1);

			String[] parts = StringUtil.split(cellPart, ":");
			int[] minCoords = CellRefUtil.parseCell(parts[0]);
			// With no ":" the single cell is both corners.
			String maxPart = parts.length == 1 ? parts[0] : parts[1];
			// "*" stands for a whole row or a whole column (-1)
			int[] maxCoords = new int[2];
			// "**" leaves both row and column open; "*5" fixes row 5 with any column; "C*" fixes
			// column C with any row.
			if (maxPart.equals("**"))
			{
				maxCoords[0] = -1;
				maxCoords[1] = -1;
			}
			else if (maxPart.startsWith("*"))
			{
				maxCoords[1] = -1;
				maxCoords[0] = Integer.parseInt(maxPart.substring(1));
			}
			else if (maxPart.endsWith("*"))
			{
				maxCoords[1] = CellRefUtil.parseColumn(maxPart.substring(0, maxPart.length() - 1));
				maxCoords[0] = -1;
			}
			else
				maxCoords = CellRefUtil.parseCell(maxPart);
			// Coordinates hold the row at index 0 and the column at index 1, so the range gets the
			// first and last columns, then the first and last rows.
			return new SheetLookup(name, new AddressRule.Range(minCoords[1], maxCoords[1], minCoords[0], maxCoords[0]));
		}
		catch(Exception ex)
		{
			return null;
		}
	}
}
