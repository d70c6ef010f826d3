package RenvaLin;

import java.nio.charset.Charset;
import java.util.Vector;

class RtfBuilder
{
	/**
	 * Document code page; 0 is handled as UTF-8 by getCharset and encodeText.
	 */
	private int codePage;
	/**
	 * RTF charset number derived from the code page, used in fcharset for fonts given charset -1
	 * or 0; it is -1 when the code page has no mapping.
	 */
	private int defaultCharset;

    /**
     * Index of the last entry added; -1 means the table is still empty and its keyword is not
     * written yet.
     */
    private int fontIndex = -1;
    private int colorIndex = -1;
    private StringBuilder header;
    private StringBuilder fontTable;
    private StringBuilder colorTable;
    private StringBuilder body;

    public RtfBuilder( int iCodePage )
	{
        header = new StringBuilder();
        fontTable = new StringBuilder();
        colorTable = new StringBuilder();
        body = new StringBuilder();

        codePage = iCodePage;
        defaultCharset = toRtfCharset( iCodePage );
	}

	public String build()
	{
		// The outer brace opened here is closed only after the body, so the whole document is a
		// single group.
		openGroup( header );

        appendControl(header, "rtf1");
        appendControl(header, "ansi");
        appendControl(header, "ansicpg" + codePage);
        appendControl(header, "deff0");
        appendControl(header, "deflang1033"); // EN-US
        appendControl(header, "deflangfe2052"); // Default east asian language is PRC

        // font table
        openGroup( header );
		appendRaw( header, fontTable.toString() );
		closeGroup( header );

        // color table
        openGroup( header );
		appendRaw( header, colorTable.toString() );
		closeGroup( header );

        appendControl( header, "viewkind0" );
        appendControl( header, "uc1" );

        appendRaw(header, body.toString());

		closeGroup( header );

		return header.toString();
	}

    public int addFont(String font, int charset)
	{
		// The fonttbl keyword is written only before the first font.
		if (fontIndex == -1)
		{
            appendControl(fontTable, "fonttbl");
		}

		fontIndex++;

        openGroup(fontTable);
		appendControl(fontTable, "f" + fontIndex);
        appendControl(fontTable, "fnil");
		// Charsets -1 and 0 both fall back to the document charset here, but they encode the font
		// name differently below.
		appendControl(fontTable, "fcharset" + ( ( charset != -1 && charset != 0 ) ? charset : defaultCharset ) );

		// With charset 0 the name is written unescaped; with -1 it is encoded in the document code
		// page; any other charset is encoded in the code page from toCodePage, e.g. 204 gives
		// 1251.
		if (charset == 0)
			appendRaw(fontTable, " " + font );
		else
			appendRaw(fontTable, " " + encodeText( font, charset == -1 ? codePage : toCodePage( charset ) ) );

		appendRaw(fontTable, ";");
		closeGroup(fontTable);

		return fontIndex;
	}

    /**
     * Adds one color table entry and returns its index, starting at 0. A component passed as -1 is
     * left out, so an entry with all three left out is just ';'.
     */
    public int addColor(int red, int green, int blue)
	{
		if (colorIndex == -1)
		{
            appendControl(colorTable, "colortbl");
		}

		colorIndex++;
		if (red != -1) appendControl(colorTable, "red" + red);
		if (green != -1) appendControl(colorTable, "green" + green);
		if (blue != -1) appendControl(colorTable, "blue" + blue);

		appendRaw(colorTable, ";");
        return colorIndex;
	}

    /**
     * Appends text to the body, split on CRLF, and starts a new paragraph with reset formatting
     * before each line after the first. Each line gets its own font, color, size and effect
     * controls. Every effect switched on is switched off after the line, in reverse order, so it
     * does not carry into later text. A font or color of -1, a size of 0, false effects and null
     * underline or verticalAlign add no control.
     */
    public void appendText(String text, int font, int color, int charset, int sizePoints, boolean bold, boolean italic,
	        boolean strikethrough, boolean outline, boolean shadow, String underline, String verticalAlign)
    {
        if (text == null) {
            return;
        }

        // The -1 limit keeps trailing empty strings, so text ending in CRLF still produces a final
        // paragraph mark.
        String[] lines = text.split("\r\n", -1);
        if (lines == null) {
            return;
        }
        for (int i = 0; i < lines.length; i++)
        {
            // Append new paragraph marks between text lines
            if (i > 0)
            {
                appendControl(body, "par");
                appendControl(body, "pard"); // reset paragraph formatting
            }

            Vector controlOffs = new Vector();

            // Specify a different font
            if (font != -1) {
                appendControl(body, "f" + font);
            }
            // Specify the font color
            if (color != -1) {
                appendControl(body, "cf" + color);
            }
            // Append a font size
            if (sizePoints != 0) {
                // Example: 11 points become fs22.
                appendControl(body, "fs" + sizePoints * 2); // double values specify twice desired points font size
            }

            // Apply some effects
            if (bold)
                appendToggle(body, controlOffs, "b", "b0");
            if (italic)
                appendToggle(body, controlOffs, "i", "i0");
            if (strikethrough)
                appendToggle(body, controlOffs, "strike", "strike0");
            if (outline)
                appendToggle(body, controlOffs, "outl", "outl0");
            if (shadow)
                appendToggle(body, controlOffs, "shad", "shad0");
            if (underline != null)
            {
                // Both accounting variants use the plain underline controls; "none" writes ul0 and
                // queues nothing to undo.
                if (underline.equals("single") || underline.equals("singleAccounting"))
                    appendToggle(body, controlOffs, "ul", "ul0");
                else if (underline.equals("double") || underline.equals("doubleAccounting"))
                    appendToggle(body, controlOffs, "uldb", "uldb0");
                else if (underline.equals("none"))
                    appendControl(body, "ul0");
            }

            if (verticalAlign != null)
            {
                if (verticalAlign.equals("baseline")) // default aka. no superscript or subscript
                    appendControl(body, "nosupersub");
                else if (verticalAlign.equals("superscript") )
                    appendToggle(body, controlOffs, "super", "nosupersub");
                else if (verticalAlign.equals("subscript"))
                    appendToggle(body, controlOffs, "sub", "nosupersub");
            }

            // Separate a preceding control word from the text with a space
            if (body.length() > 0)
            {
                // Only a trailing letter or digit would merge with following text, so the space is
                // added only then; a body ending in \\b becomes "\\b " before the text.
                char lastChar = body.charAt(body.length() - 1);
                if (Character.isLetter(lastChar) || Character.isDigit(lastChar) )
                    body.append(" ");
            }
            else
                body.append(" ");

            appendRaw(body, encodeText(lines[i], charset == -1 ? codePage : toCodePage(charset)));

            // Toggle off all controls applied for styling
            while (controlOffs.size() != 0) {
                // Taking from the end undoes the controls in the reverse order they were applied.
                String control = (String) controlOffs.get(controlOffs.size() - 1);
                controlOffs.remove(controlOffs.size() - 1);
                appendControl(body, control);
            }
        }
	}

    /**
     * Writes the control now and queues its off form for appendText to write after the line.
     */
    private void appendToggle(StringBuilder sb, Vector to, String control, String controlOff)
	{
        appendControl(sb, control);
		to.add( controlOff );
	}

    private void appendControl(StringBuilder sb, String control)
	{
        sb.append("\\").append(control);
	}

    private void appendRaw(StringBuilder sb, String raw)
	{
        sb.append(raw);
	}

    private void openGroup( StringBuilder sb )
	{
        sb.append( "{" );
	}

    private void closeGroup( StringBuilder sb )
	{
        sb.append( "}" );
	}

    protected String encodeText( String text, int codePage )
	{
        if (text == null) return text;

        StringBuilder result = new StringBuilder();

        int i = 0, length = text.length();

        if( codePage == 0 ) // UTF-8
		{
            // no fallback characters follow the \\u escapes
			result.append( "\\uc0 " );
		}

        while( i <= length - 1 )
		{
            char chr = text.charAt( i++ );

            if( chr < ' ' && chr >= 0 )
			{
				// control characters are written as hex escapes
                result.append( "\\'" + toHex( (byte) chr ) );

			}
			else if( chr < 128 && chr >= ' ' )
			{
                if (chr == '\\')
                    result.append("\\'5c");
                else if (chr == '{')
                    result.append("\\'7b");
                else if (chr == '}')
                    result.append("\\'7d");
                else
                    result.append(chr);
			}
			else
			{
                if (codePage == 0)
                {
                    // unicode support.
                    result.append( "\\u" + (int) chr + " " );
                }
				else // encode with other code pages
				{
                    // One character can encode to several bytes in a multibyte code page,
                    // producing one escape per byte.
                    byte[] data = ("" + chr).getBytes(getCharset(codePage));
                    for (int j = 0; j < data.length; j++)
                    {
                        result.append( "\\'" + toHex(data[j]));
                    }
                }
			}
		}

        if( codePage == 0 )
		{
            result.append( "\\ud" );
		}

        return result.toString();
	}

    /**
     * Returns two lowercase hex digits of the unsigned byte: 0 to 15 get a leading zero, and
     * negative bytes are masked with 0xFF, so (byte) 0xE9 gives e9.
     */
    public String toHex( byte bt )
	{
		return ( bt < 16 && bt >= 0 ) ? "0" + Integer.toHexString( bt & 0xFF ).toLowerCase() : Integer.toHexString( bt & 0xFF ).toLowerCase();
	}

    /**
     * Any code page n other than 0 is looked up as "cp" + n, e.g. cp1252; Charset.forName throws
     * if the JVM lacks that charset.
     */
    public static Charset getCharset( int codePage )
	{
        return codePage == 0 ? Charset.forName("UTF-8") : Charset.forName("cp" + codePage);
	}

    /**
     * Maps a code page to an RTF fcharset number and returns -1 for any code page not listed.
     */
    public static int toRtfCharset( int codePage )
	{
        int rtfCharset = -1;
		switch( codePage )
		{
		case 0:
            rtfCharset = 1; //DEFAULT_CHARSET;
			break;

		case 42: 
            rtfCharset = 2;  //SYMBOL_CHARSET;
			break;

		case 874: 
            rtfCharset = 222;  //THAI_CHARSET;
			break;

		case 932: 
            rtfCharset = 128;  //SHIFTJIS_CHARSET;
			break;

		case 936: 
            rtfCharset = 134;  //GB2312_CHARSET;
			break;

		case 949: 
            rtfCharset = 129;  //HANGUL_CHARSET;
			break;

		case 1361: 
            rtfCharset = 130;  //JOHAB_CHARSET;
			break;

		case 1252: 
            rtfCharset = 0;  //ANSI_CHARSET
			break;

		case 950: 
            rtfCharset = 136;  //CHINESEBIG5_CHARSET;
			break;

		case 1253: 
            rtfCharset = 161;  //GREEK_CHARSET;
			break;

		case 1254: 
            rtfCharset = 162;  //TURKISH_CHARSET;
			break;

		case 1255: 
            rtfCharset = 177;  //HEBREW_CHARSET;
			break;

		case 1256: 
            rtfCharset = 178;  //ARABIC_CHARSET;
			break;

		case 1257: 
            rtfCharset = 186;  //BALTIC_CHARSET;
			break;

		case 1258: 
            rtfCharset = 163;  //VIETNAMESE_CHARSET;
			break;

		case 1251: 
            rtfCharset = 204;  //RUSSIAN_CHARSET;
			break;

		case 10000: 
            rtfCharset = 77;  //MAC_CHARSET;
			break;

		case 10001: 
            rtfCharset = 78;  // Mac Shift-JIS
			break;

		case 10004: 
            rtfCharset = 84;  // Mac Arabic
			break;

		case 10005: 
            rtfCharset = 83;  // Mac Hebrew
			break;

		case 10008: 
            rtfCharset = 80;  // Mac GB2312
			break;

		case 10021: 
            rtfCharset = 87;  // Mac Thai
			break;

		case 10029: 
            rtfCharset = 88;  // Mac East Europe
			break;

		case 10007: 
            rtfCharset = 89;  // Mac Cyrillic
			break;

		case 437: 
            rtfCharset = 254;  //PC437_CHARSET;
			break;

		case 850: 
            rtfCharset = 255;  //OEM_CHARSET;
			break;

		case 1250: 
            rtfCharset = 238;  //EASTEUROPE_CHARSET;
			break;

        case 10003: // MAC Korean
            rtfCharset = 79;
            break;
        case 10006: // MAC Greek
            rtfCharset = 85;
            break;
        case 10081: // MAC Turkish
            rtfCharset = 86;
            break;
        case 10002: // MAC Traditional Chinese
            rtfCharset = 81;
            break;
		}
        return rtfCharset;
	}

    /**
     * Holds the same pairs as toRtfCharset in reverse, e.g. 204 gives 1251; unlisted numbers
     * return -1.
     */
    public static int toCodePage( int rtfCharset )
	{
        int codePage = -1;
		switch( rtfCharset )
		{

			case 1: 
                codePage = 0;  //DEFAULT_CHARSET;
				break;


			case 2: 
                codePage = 42;  //SYMBOL_CHARSET;
				break;


			case 222: 
                codePage = 874;  //THAI_CHARSET;
				break;

			case 78: 
                codePage = 10001;  // Mac Shift-JIS
				break;

			case 83: 
                codePage = 10005;  // Mac Hebrew
				break;

			case 128: 
                codePage = 932;  //SHIFTJIS_CHARSET;
				break;

			case 129: 
                codePage = 949;  //HANGUL_CHARSET;
				break;


			case 130: 
                codePage = 1361;  //JOHAB_CHARSET;
				break;

			case 134: 
                codePage = 936;  //GB2312_CHARSET;
				break;
			case 136: 
                codePage = 950;  //CHINESEBIG5_CHARSET;
				break;


			case 0: 
                codePage = 1252;  //ANSI_CHARSET;
				break;


			case 161: 
                codePage = 1253;  //GREEK_CHARSET;
				break;


			case 162: 
                codePage = 1254;  //TURKISH_CHARSET;
				break;


			case 163: 
                codePage = 1258;  //VIETNAMESE_CHARSET;
				break;


			case 177: 
                codePage = 1255;  //HEBREW_CHARSET;
				break;


			case 178: 
                codePage = 1256;  //ARABIC_CHARSET;
				break;


			case 186: 
                codePage = 1257;  //BALTIC_CHARSET;
				break;


			case 204: 
                codePage = 1251;  //RUSSIAN_CHARSET;
				break;


			case 84: 
                codePage = 10004;  // Mac Arabic
				break;

			case 77: 
                codePage = 10000;  //MAC_CHARSET;
				break;

			case 80: 
                codePage = 10008;  // Mac GB2312
				break;

			case 87: 
                codePage = 10021;  // Mac Thai
				break;

			case 88: 
                codePage = 10029;  // Mac East Europe
				break;

			case 89: 
                codePage = 10007;  // Mac Cyrillic
				break;

			case 254: 
                codePage = 437;  //PC437_CHARSET;
				break;

			case 255: 
                codePage = 850;  //OEM_CHARSET;
				break;

			case 238: 
                codePage = 1250;  //EASTEUROPE_CHARSET;
				break;

            case 79: // MAC Korean
                codePage = 10003;
                break;
            case 85: // MAC Greek
                codePage = 10006;
                break;
            case 86:// MAC Turkish
                codePage = 10081;
                break;
            case 81: // MAC Traditional Chinese
                codePage = 10002;
                break;
		}

        return codePage;
	}
}
