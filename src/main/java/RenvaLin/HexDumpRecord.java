/*
 * A record type set up with fixed settings whose toString appends each data byte in hex after the
 * base text.
 */
package RenvaLin;

class HexDumpRecord extends AckConfigBase
{
	public HexDumpRecord()
	{
		configure(22, 4, false);
		kind = 3;
	}

	@Override
	public String toString()
	{
		super.toString();
		byte data[] = getData();
		for (int x = 0; x < getLength(); x++)
		{
			text.append(", ");
			text.append(ErrorMessages2.toHex(data[x]));
		}
		return text.getText();
	}
}
