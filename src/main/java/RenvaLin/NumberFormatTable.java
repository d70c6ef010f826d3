/*
 * Holds the built-in number formats in two lookup tables that are filled once when the class
 * loads. idToFormat turns a numeric format id string into its format code, and formatToCategory
 * turns a format code into a category name. Chaining the two, getFormatCode(id) and then
 * formatToCategory.get(code), yields a category. Every code stored in idToFormat is also a key of
 * formatToCategory, so that chain resolves for each listed id. getFormatType works from the id
 * alone and maps it to a java.sql.Types constant, or to -99 when the switch has no typed case.
 */
package RenvaLin;

import java.sql.Types;
import java.util.HashMap;

/**
 * All state and methods are static, so both tables are shared by every caller in the process.
 */
final class NumberFormatTable
{
	/**
	 * Keys are decimal id strings without leading zeros, such as "14". Ids 5 to 8, 23 to 30, 32 to
	 * 36 and 41 to 44 have no entry, so lookups for them give null.
	 */
	public static final HashMap<String, String> idToFormat     = new HashMap<String, String>();
	/**
	 * Keys are format codes exactly as stored text, escaped forms included, so a lookup only hits
	 * when the caller passes the code in that same form. Values are one of General, Number,
	 * Percentage, Currency, Scientific, Fraction, Date&Time, Special or Text.
	 */
	public static final HashMap<String, String> formatToCategory = new HashMap<String, String>();

	/**
	 * Runs once during class initialization, so both tables are complete before other code can
	 * reach the fields or call the static methods.
	 */
	static
	{
		// The order of the two fills does not matter, since neither fill reads the other table.
		fillIdToFormat();
		fillFormatToCategory();
	}

	private static void fillIdToFormat()
	{
		// Clearing first makes the map hold exactly the entries listed below, even if it already
		// held data.
		idToFormat.clear();
		// Id 0 maps to the empty code, which formatToCategory lists as General.
		idToFormat.put("0" , "");   // NONE                              // General
		idToFormat.put("1" , "0");   // "0"                              // General
		idToFormat.put("2" , "0.00");   // "0.00"                        // General
		idToFormat.put("3" , "#,##0");   // '#,##0                       // Number
		idToFormat.put("4" , "#,##0.00");   // '#,##0.00                 // Number
		idToFormat.put("9" , "0%");   // 0%                              // Percent
		idToFormat.put("10", "0.00%");   // 0.00%                        // Percent
		idToFormat.put("11", "0.00E+00");   // 0.00E+00                  // Scientific
		idToFormat.put("12", "# ?/?");   //     # ?/?                    // Fraction
		idToFormat.put("13", "# ??/??");   // # ??/??                    // Fraction
		// Ids 14 to 17 and 31 are date codes, and getFormatType returns Types.DATE for them. Id 22
		// combines a date and a time and gets Types.TIMESTAMP instead.
		idToFormat.put("14", "m/d/yyyy");   // m/d/yyyy                  // Date
		idToFormat.put("15", "d-mmm-yy");   // d-mmm-yy                  // Date
		idToFormat.put("16", "d-mmm");   // d-mmm                        // Date
		idToFormat.put("17", "mmm-yy");   // mmm-yy                      // Date
		idToFormat.put("18", "h:mm AM/PM");   // h:mm AM/PM             // Time
		idToFormat.put("19", "h:mm:ss AM/PM");   // h:mm:ss AM/PM       // Time
		idToFormat.put("20", "h:mm");   // h:mm                          // Time
		idToFormat.put("21", "h:mm:ss");   // h:mm:ss                    // Time
		idToFormat.put("22", "m/d/yyyy h:mm");   // m/d/yyyy h:mm        // Date&Time
		idToFormat.put("31", "yyyy/m/d");        // yyyy/m/d             // Date
		// Ids 37 to 40 have two sections separated by a semicolon, with the second section showing
		// the value in parentheses. Ids 38 and 40 add a [Red] section marker.
		idToFormat.put("37", "#,##0_);(#,##0)");   // #,##0 ;(#,##0)
		idToFormat.put("38", "#,##0_);[Red](#,##0)");   // #,##0 ;[Red](#,##0)
		idToFormat.put("39", "#,##0.00_);(#,##0.00)");   // #,##0.00;(#,##0.00)
		idToFormat.put("40", "#,##0.00_);[Red](#,##0.00)");   // #,##0.00;[Red](#,##0.00)
		idToFormat.put("45", "mm:ss");   // mm:ss                        // Time
		idToFormat.put("46", "[h]:mm:ss");   // [h]:mm:ss                // Time
		idToFormat.put("47", "mm:ss.0");   // mm:ss.0                    // Time
		idToFormat.put("48", "##0.0E+0");   //##0.0E+0                   // Scientific
		idToFormat.put("49", "@");   // @                                // Text
	}

	private static void fillFormatToCategory()
	{
		// Clearing first makes the map hold exactly the entries put below.
		formatToCategory.clear();
		// The empty code used by id 0 falls in General, the same as "0".
		formatToCategory.put(""                                              , "General" );
		formatToCategory.put("0"                                             , "General" );
		formatToCategory.put("0.00%"                                         , "Percentage" );
		formatToCategory.put("0.00E+00"                                      , "Scientific" );
		formatToCategory.put("# ?/?"                                         , "Fraction" );
		formatToCategory.put("# ??/??"                                       , "Fraction" );
		formatToCategory.put("m/d/yyyy"                                      , "Date&Time" );
		formatToCategory.put("d-mmm-yy"                                      , "Date&Time" );
		formatToCategory.put("d-mmm"                                         , "Date&Time" );
		formatToCategory.put("yyyy/m/d"                                      , "Date&Time" );
		// Backslashes are doubled in these Java literals, so the stored key holds one backslash
		// each time, for example the text 0.00_);\(0.00\).
		formatToCategory.put("0.00;[Red]0.00"                                , "Number" );
		formatToCategory.put("0.00_);\\(0.00\\)"                             , "Number" );
		formatToCategory.put("0.00_);[Red]\\(0.00\\)"                        , "Number" );
		formatToCategory.put("#,##0.00;[Red]#,##0.00"                        , "Number" );
		// The &quot; text is kept literally in the key rather than as a quote character, so a code
		// written with plain quotes does not match these Currency entries.
		formatToCategory.put("&quot;$&quot;#,##0.00"                         , "Currency" );
		formatToCategory.put("&quot;$&quot;#,##0.00;[Red]&quot;$&quot;#,##0.00" , "Currency" );
		formatToCategory.put("mmm-yy"                                        , "Date&Time" );
		formatToCategory.put("[$-F800]dddd\\,\\ mmmm\\ dd\\,\\ yyyy"         , "Date&Time" );
		formatToCategory.put("m/d;@"                                         , "Date&Time" );
		formatToCategory.put("m/d/yy;@"                                      , "Date&Time" );
		formatToCategory.put("mm/dd/yy;@"                                    , "Date&Time" );
		formatToCategory.put("[$-409]d\\-mmm;@"                              , "Date&Time" );
		// The same key is put again further down with the same category, so the later put leaves
		// this mapping unchanged.
		formatToCategory.put("[$-409]d\\-mmm\\-yy;@"                         , "Date&Time" );
		formatToCategory.put("[$-409]mmm\\-yy;@"                             , "Date&Time" );
		formatToCategory.put("[$-409]mmmm\\-yy;@"                            , "Date&Time" );
		formatToCategory.put("[$-409]mmmm\\ d\\,\\ yyyy;@"                   , "Date&Time" );
		formatToCategory.put("[$-409]m/d/yy\\ h:mm\\ AM/PM;@"                , "Date&Time" );
		formatToCategory.put("h:mm AM/PM"                                    , "Date&Time" );
		formatToCategory.put("h:mm:ss AM/PM"                                 , "Date&Time" );
		formatToCategory.put("h:mm"                                          , "Date&Time" );
		formatToCategory.put("m/d/yy\\ h:mm;@"                               , "Date&Time" );
		formatToCategory.put("[$-409]mmmmm;@"                                , "Date&Time" );
		formatToCategory.put("[$-409]mmmmm\\-yy;@"                           , "Date&Time" );
		formatToCategory.put("[$-409]d\\-mmm\\-yy;@"                         , "Date&Time" );
		formatToCategory.put("m/d/yyyy;@"                                    , "Date&Time" );
		formatToCategory.put("yyyy/m/d;@"                                    , "Date&Time" );
		formatToCategory.put("[$-409]d\\-mmm\\-yyyy;@"                       , "Date&Time" );
		formatToCategory.put("[$-F400]h:mm:ss\\ AM/PM"                       , "Date&Time" );
		formatToCategory.put("h:mm;@"                                        , "Date&Time" );
		formatToCategory.put("[$-409]h:mm\\ AM/PM;@"                         , "Date&Time" );
		formatToCategory.put("h:mm:ss;@"                                     , "Date&Time" );
		formatToCategory.put("[$-409]h:mm:ss\\ AM/PM;@"                      , "Date&Time" );
		formatToCategory.put("mm:ss.0;@"                                     , "Date&Time" );
		formatToCategory.put("[h]:mm:ss;@"                                   , "Date&Time" );
		formatToCategory.put("[$-40C]d\\-mmm;@"                              , "Date&Time" );
		// Fraction codes with fixed denominators, such as /2 or /100, are listed one by one, so a
		// denominator not listed here finds no category.
		formatToCategory.put( "#\\ ???/???"                                  , "Fraction" );
		formatToCategory.put( "#\\ ?/2"                                      , "Fraction" );
		formatToCategory.put( "#\\ ?/4"                                      , "Fraction" );
		formatToCategory.put( "#\\ ?/8"                                      , "Fraction" );
		formatToCategory.put( "#\\ ??/16"                                    , "Fraction" );
		formatToCategory.put( "#\\ ?/10"                                     , "Fraction" );
		formatToCategory.put( "#\\ ??/100"                                   , "Fraction" );
		// Special codes are fixed digit patterns, for example 00000-0000 once each doubled
		// backslash is read as one.
		formatToCategory.put("00000"                                         , "Special" );
		formatToCategory.put("0.00"                                          , "Number" );
		formatToCategory.put("00000\\-0000"                                  , "Special" );
		// As with &quot; above, the &lt; text is stored literally.
		formatToCategory.put( "[&lt;=9999999]###\\-####;\\(###\\)\\ ###\\-####", "Special" );
		formatToCategory.put("000\\-00\\-0000"                               , "Special" );
		formatToCategory.put("h:mm:ss"                                       , "Date&Time" );
		formatToCategory.put("m/d/yyyy h:mm"                                 , "Date&Time" );
		formatToCategory.put("#,##0"                                         , "Number" );
		formatToCategory.put("#,##0_);(#,##0)"                               , "Number" );
		formatToCategory.put("#,##0_);[Red](#,##0)"                          , "Number" );
		formatToCategory.put("#,##0.00_);(#,##0.00)"                         , "Number" );
		formatToCategory.put("#,##0.00"                                      , "Number" );
		formatToCategory.put("#,##0.00_);[Red](#,##0.00)"                    , "Number" );
		formatToCategory.put("_(* #,##0_);_(* \\(#,##0\\);_(* &quot;-&quot;_);_(@_)"                                                              , "Number" );
		formatToCategory.put("_(&quot;$&quot;* #,##0_);_(&quot;$&quot;* \\(#,##0\\);_(&quot;$&quot;* &quot;-&quot;_);_(@_)"                       , "Currency" );
		formatToCategory.put("_(* #,##0.00_);_(* \\(#,##0.00\\);_(* &quot;-&quot;??_);_(@_)"                                                      , "Number" );
		formatToCategory.put("_(&quot;$&quot;* #,##0.00_);_(&quot;$&quot;* \\(#,##0.00\\);_(&quot;$&quot;* &quot;-&quot;??_);_(@_)"             , "Currency" );
		formatToCategory.put("mm:ss"                                         , "Date&Time" );
		formatToCategory.put("[h]:mm:ss"                                     , "Date&Time" );
		formatToCategory.put("mm:ss.0"                                       , "Date&Time" );
		formatToCategory.put("##0.0E+0"                                      , "Scientific" );
		formatToCategory.put("@"                                             , "Text" );
		formatToCategory.put("&quot;$&quot;#,##0_);\\(&quot;$&quot;#,##0\\)" , "Currency" );
		formatToCategory.put("&quot;$&quot;#,##0_);[Red]\\(&quot;$&quot;#,##0\\)"           , "Currency" );
		formatToCategory.put("&quot;$&quot;#,##0.00_);\\(&quot;$&quot;#,##0.00\\)"          , "Currency" );
		formatToCategory.put("&quot;$&quot;#,##0.00_);[Red]\\(&quot;$&quot;#,##0.00\\)"     , "Currency" );
		formatToCategory.put("&quot;\u00A5&quot;#,##0.00"                                       , "Currency" );
		formatToCategory.put("0%"                                                                , "Percentage" );
		formatToCategory.put("[$-409]dd\\-mmm\\-yy;@" , "Date&Time" );
		// Plain decimal codes with one to eight places after the point all map to Number. The
		// two-place form is listed earlier.
		formatToCategory.put("0.0000", "Number" );
		formatToCategory.put ("0.0", "Number");
		formatToCategory.put ("0.000", "Number");
		formatToCategory.put ("0.00000", "Number");
		formatToCategory.put ("0.000000", "Number");
		formatToCategory.put  ("0.0000000", "Number");
		formatToCategory.put ("0.00000000", "Number");
		formatToCategory.put("&quot;$&quot;#,##0.00;\\-&quot;$&quot;#,##0.00", "Currency");

		formatToCategory.put ("\\$#,##0_);\\(\\$#,##0\\)", "Currency");
		formatToCategory.put ("\\$#,##0_);[Red]\\(\\$#,##0\\)", "Currency");
		formatToCategory.put ("\\$#,##0.00_);[Red]\\(\\$#,##0.00\\)", "Currency");

		formatToCategory.put ("#,##0_-\\ &quot;\\&quot;;#,##0\\-\\ &quot;\\&quot;", "Currency");

		formatToCategory.put  ("#,##0_-\\ &quot;\\&quot;;[Red]#,##0\\-\\ &quot;\\&quot;", "Currency");

		formatToCategory.put ("#,##0.00_-\\ &quot;\\&quot;;#,##0.00\\-\\ &quot;\\&quot;", "Currency");

		formatToCategory.put("#,##0.00_-\\ &quot;\\&quot;;[Red]#,##0.00\\-\\ &quot;\\&quot;", "Currency");
		// A code listed nowhere, for example 0.000000000 with nine places, gives null from
		// formatToCategory.get.
		formatToCategory.put("###.#", "Number");
	}

	// ------------------------------------------------------------------------
	// Static Method : public static String getFormatCode(String fmtId)
	// Description   : Gets the format code corresponding to the built in
	//               : formatid.
	//               :
	// Arguments     : String fmtId : The built-in Number Format Id.
	//               :
	// Return Value  : String   : format code associated with the current
	//               : fmtId, or null if there is none.
	// ------------------------------------------------------------------------
	public static String getFormatCode(String fmtId)
	{
		// containsKey followed by get returns the same as get alone, because no entry maps to
		// null. A null or unlisted fmtId, for example "5", falls through to null.
		if (idToFormat.containsKey(fmtId))
			return idToFormat.get(fmtId);
		return null;
	}

	// ------------------------------------------------------------------------
	// Static Method : public static int getFormatType(String sID)
	// Description   : Returns the Format Type corresponding to the current
	//               : Built-in Format Id.
	//               :
	// Arguments     : String sID : The built-in Number Format Id.
	//               :
	// Return Value  : int : Excel Format Type.
	// ------------------------------------------------------------------------
	public static int getFormatType(String sID)
	{
	 	// Integer.parseInt throws NumberFormatException for null or non-numeric text. It also
	 	// accepts forms that getFormatCode does not: "014" parses to 14 and gives Types.DATE,
	 	// while getFormatCode("014") is null.
	 	switch(Integer.parseInt(sID))
	 	{
	 		// Id 0 has a format code, the empty string, but no SQL type here, so it returns the
	 		// same -99 as the default case.
	 		case 0: return  -99;
	 		// Codes without decimal places (ids 1, 3, 37 and 38) map to INTEGER. Codes with
	 		// decimals, percent, scientific or fraction forms map to DOUBLE.
	 		case 1: 	return Types.INTEGER;
	 		case 2: 	return Types.DOUBLE;
	 		case 3: 	return Types.INTEGER;    // #,##0
	 		case 4: 	return Types.DOUBLE;    // #,##0.00
	 		case 9: 	return Types.DOUBLE;    // 0%
	 		case 10: 	return Types.DOUBLE;    // 0.00%
	 		case 11: 	return Types.DOUBLE;    // 0.00E+00
	 		case 12: 	return Types.DOUBLE;    // # ?/?
	 		case 13: 	return Types.DOUBLE;    // # ??/??
	 		case 14: 	return Types.DATE;   // m/d/yyyy
	 		case 15: 	return Types.DATE;   // d-mmm-yy
	 		case 16: 	return Types.DATE;   // d-mmm
	 		case 17: 	return Types.DATE;   // mmm-yy
	 		// Time-only codes map to TIME, including the minute and hour forms 45 to 47 further
	 		// down.
	 		case 18: 	return Types.TIME;   // h:mm AM/PM
	 		case 19: 	return Types.TIME;   // h:mm:ss AM/PM
	 		case 20: 	return Types.TIME;   // h:mm
	 		case 21: 	return Types.TIME;   // h:mm:ss
	 		// Id 22 carries both a date and a time, so it maps to TIMESTAMP.
	 		case 22: 	return Types.TIMESTAMP;   // m/d/yyyy h:mm
	 		case 31: 	return Types.DATE;   // yyyy/m/d
	 		case 37: 	return Types.INTEGER;    // #,##0 ;(#,##0)
	 		case 38: 	return Types.INTEGER;    // #,##0 ;[Red](#,##0)
	 		case 39: 	return Types.DOUBLE;    // #,##0.00;(#,##0.00)
	 		case 40: 	return Types.DOUBLE;    // #,##0.00;[Red](#,##0.00)
	 		case 45: 	return Types.TIME;   // mm:ss
	 		case 46: 	return Types.TIME;   // [h]:mm:ss
	 		case 47: 	return Types.TIME;   // mm:ss.0
	 		case 48: 	return Types.DOUBLE;    // ##0.0E+0
	 		// The text code @ is the only id typed as VARCHAR.
	 		case 49: 	return Types.VARCHAR;   // @
	 		// Any parsed id outside the listed cases, for example 5, 100 or a negative number,
	 		// returns -99.
	 		default:
	 			return -99;
	 	}
	 }
}
