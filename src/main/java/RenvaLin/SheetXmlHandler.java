package RenvaLin;

/**
 * Sheet XML reader
 */
final class SheetXmlHandler extends BaseXmlHandler implements SqlFunctionMarker, TokenHandler
{
	class ColumnSpec
	{
		public int min;
		public int max;
		public String style;

		private ColumnSpec()
		{
		}
	}

	class CellValue

	{
		public int row;
		/**
		 * Set from the r attribute through parseColumn. It is -1 or 0 when the cell had none.
		 */
		public int styleIndex;
		public String type;
		public String formula;
		public StringBuilder buffer;
		public String text;

		public CellValue()
		{
		}

		/**
		 * Null for empty content. Any text still pending is folded into the buffer first.
		 */
		public String takeValue()
		{
			if( buffer != null )
			{
				if( text != null )
				{
					buffer.append( text );
					text = null;
				}
				return buffer.length() == 0 ? null : buffer.toString();
			}
			return text == null || text.length() == 0 ? null : text;
		}

		/**
		 * The first piece is kept as a String, and a StringBuilder is made only when a second
		 * piece arrives.
		 */
		public void appendText( String word )
		{
			if( buffer != null )
			{
				buffer.append( word );
			}
			else if( text == null )
			{
				text = word;
			}
			else
			{
				buffer = new StringBuilder( text.length() + word.length() );
				buffer.append( text ).append( word );
				text = null;
			}
		}

		public void reset()
		{
			buffer = null;
			text = null;
		}
	}

	private CellValue cell = new CellValue();
	private ColumnSpec column = new ColumnSpec();
	private SheetWriter writer;
	private boolean firstInRow = true;
	/**
	 * -1 before any known tag, then 0 in dimension, 1 in cols, 2 in row, 3 in a c cell, 4 in v or
	 * t text, and 5 in f.
	 */
	private int state = -1;
	private int previousColumn = 0;
	private int rowNumber = 0;
	private MarkupTokenizer reader;
	private StringPool scratch;
	private char[] charBuffer = new char[256];
	private String prefix = null;

	/**
	 * Constructor
	 */
	public SheetXmlHandler( PackageContext source, Object input, SheetWriter formulas )
	{
		super( source, input );
		writer = formulas;
		reader = new MarkupTokenizer( this, input );
		reader.setEntityFlags( 1 );
		scratch = new StringPool();
	}

	/**
	 * Sets the prefix removed from tag names
	 */
	public void setPrefix( String p )
	{
		prefix = p;
	}

	/**
	 * True if more data is in the buffer
	 */
	public boolean hasNext() throws Exception
	{
		return context.hasNextChunk();
	}

	/**
	 * Adds data to the input stream
	 */
	@Override
	public void accept( String data )
	{
		reader.feed( data );
	}

	@Override
	public void onText( String phrase )
	{
		// Text is collected only inside v or t, so text under f is not gathered.
		if( state == 4 )
		{
			cell.appendText( phrase );
		}
	}

	/**
	 * Change the parser state on open tag
	 */
	@Override
	public void onStartTag( String root, String name, String full, boolean pre )
	{
		// For example, with prefix "x:" the tag "x:row" is handled as "row".
		if( prefix != null && name.startsWith( prefix ) )
		{
			name = name.substring( prefix.length() );
		}
		// Dispatch on length first, so the one-letter tags need no string comparison.
		switch( name.length() )
		{
			case 1:
				switch( name.charAt( 0 ) )
				{
					case 'c':
						state = 3;
						break;
					case 'v':
					case 't':
						state = 4;
						break;
					case 'f':
						state = 5;
						break;
				}
				break;
			case 3:
				if( name.equals( "row" ) )
				{
					state = 2;
				}
				else if( state == 1 && name.equals( "col" ) )
				{
					// col counts only inside cols. min and max start at -1 until their attributes
					// are read.
					column.min = -1;
					column.max = -1;
					column.style = null;
				}
				break;
			case 4:
				if( name.equals( "cols" ) )
				{
					state = 1;
				}
				break;
			default:
				if( name.equals( "dimension" ) )
				{
					state = 0;
				}
				break;
		}
	}

	/**
	 * Handle the end tag
	 */
	@Override
	public void onEndTag( String root, String name, String full, boolean pre )
	{
		// Check if there was a prefix on the tag
		if( prefix != null && name.startsWith( prefix ) )
		{
			// Remove the prefix
			name = name.substring( prefix.length() );
		}

		if( state == 3 && name.equals( "c" ) )
		{
			// A cell without an r attribute takes the column after the previous cell, or column 1
			// when it is first in its row. If the row also had no r attribute (row 0, or unchanged
			// from the last row), the row is numbered previous + 1 and started here.
			if( cell.styleIndex == -1 || cell.styleIndex == 0 )
			{
				if( firstInRow )
				{
					if( cell.row == 0 || cell.row == rowNumber )
					{
						cell.row = rowNumber + 1;
						writer.startRow( cell.row );
					}
					cell.styleIndex = 1;
					firstInRow = false;
				}
				else
				{
					cell.styleIndex = previousColumn + 1;
				}
			}

			// Cell closed, submit the bits
			writer.writeCell( cell.row, cell.styleIndex, cell.takeValue(), cell.formula, cell.type );

			// Stash the value's column so we can assign a value when not given
			previousColumn = cell.styleIndex;
			// cell.row is not cleared, so later cells of the same row reuse it.
			firstInRow = false;
			cell.reset();
			cell.styleIndex = -1;
			cell.formula = null;
			cell.type = null;
			state = 2;
		}
		else if( state == 4 && ( name.equals( "v" ) || name.equals( "t" ) ) )
		{
			state = 3;
		}
		else if( state == 2 && name.equals( "row" ) )
		{
			writer.endRow( cell.row );
			// Remembered so that a following row with no r attribute can be numbered from it.
			rowNumber = cell.row;
			firstInRow = true;
		}
		else if( state == 1 && name.equals( "col" ) )
		{
			// The range is inclusive. When neither min nor max was given, both are -1 and
			// setColumnFormat is called once with -1.
			for( int i = column.min; i <= column.max; i++ )
			{
				writer.setColumnFormat( i, column.style );
			}
		}
		else if( state == 5 && name.equals( "f" ) )
		{
			state = 3;
		}
	}

	/**
	 * Notifies the receiver to reset before a each block of tokens
	 */
	@Override
	public void finish()
	{
		super.finish();
		// The tokenizer is reset after each block of tokens.
		reader.reset();
	}

	/**
	 * Handle an attribute
	 */
	@Override
	public void onAttribute( String name )
	{
		switch( state )
		{
			case 0:
				if( StringUtil.equalsIgnoreCase( "ref", name ) )
				{
					int[] range = CellRefUtil.parseDimension( reader.getValue() );
					// The four values of the ref range are passed in the order parseDimension
					// returns them.
					writer.setDimension( range[0], range[1], range[2], range[3] );
				}
				break;
			case 1:
				if( StringUtil.equalsIgnoreCase( "min", name ) )
				{
					column.min = Integer.parseInt( reader.getValue() );
				}
				else if( StringUtil.equalsIgnoreCase( "max", name ) )
				{
					column.max = Integer.parseInt( reader.getValue() );
				}
				else if( StringUtil.equalsIgnoreCase( "style", name ) )
				{
					column.style = reader.getValue();
				}
				break;
			case 2:
				if( isSingleChar( name, 'r' ) )
				{
					int row = parseNumber();
					cell.row = row;
					// A row with an r attribute is started as soon as that attribute is read,
					// before any of its cells.
					writer.startRow( row );
				}
				break;
			case 3:
				if( name.length() == 1 )
				{
					switch( name.charAt( 0 ) )
					{
						case 'r':
							// Reads at most 256 characters of the reference into charBuffer.
							int t = reader.copyChars( charBuffer, 0, charBuffer.length );
							int index = CellRefUtil.parseColumn( charBuffer, 0, t );
							cell.styleIndex = index;
							break;
						case 't':
							cell.type = reader.extractSegment( scratch );
							break;
						case 's':
							cell.formula = reader.extractSegment( scratch );
							break;
					}
				}
				break;
		}
	}

	/**
	 * Handle the cell value if there is one
	 * CDATA treatment is using the alternate method of adding the characters
	 */
	@Override
	public void onWhitespace( String word )
	{
		if( state == 4 )
		{
			// With newline normalisation on, CRLF inside the value becomes LF.
			if( reader.getNormalizeNewlines() )
			{
				//	Caution if a block was split and a line feed was at the start
				//	of the next one or at the end of the last block then spaces may
				//	appear or disappear where they are not warranted 
				word = StringUtil.replace( word, "\r\n", "\n" );
			}
			cell.appendText( word );
		}
	}

	/**
	 * Passes the flag on to the reader
	 */
	public void setTrimWhitespace( boolean trim )
	{
		reader.setNormalizeNewlines( trim );
	}

	/**
	 * True if the string representation is the single char
	 */
	private boolean isSingleChar( String search, char match )
	{
		return search.length() == 1 && search.charAt( 0 ) == match;
	}

	/**
	 * Parse a numeric value from the reader's value
	 */
	private int parseNumber()
	{
		int len = reader.copyChars( charBuffer, 0, charBuffer.length );
		int value = 0;

		for( int i = 0; i < len; i++ )
		{
			// Expects ASCII digits only ('0' is 48), and nothing is checked. For example, "42"
			// gives 42.
			value = ( value * 10 ) + ( charBuffer[i] - 48 );
		}

		return value;
	}
}
