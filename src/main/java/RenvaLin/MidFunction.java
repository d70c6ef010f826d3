/*
 * Spreadsheet MID with exactly three arguments: it returns up to len characters of the text,
 * starting at a 1-based position.
 */
package RenvaLin;

class MidFunction extends ContextFreeFunction {     
  @Override
  public Object evaluate( Object[] args, boolean is1904 ) {
    if( args[ 0 ] instanceof ErrorValues ) { return args[ 0 ]; }    
    
    String value = SpreadsheetUtils.toText( args[ 0 ] );
    // Empty text is returned before the numbers are checked, so bad position or length arguments
    // give no error then.
    if( value.length() <= 0 ) { return value; }
    
    int tmp[] = new int[] { 0 };
    
    if( !SpreadsheetUtils.convertToInt( args[ 1 ], tmp, is1904 ) ) {
      return ErrorValues.VALUE_ERROR;
    }
    int index = tmp[ 0 ] - 1;
    
    if( !SpreadsheetUtils.convertToInt( args[ 2 ], tmp, is1904 ) ) {
      return ErrorValues.VALUE_ERROR;
    }
    int len = tmp[ 0 ];
    if( index < 0 || len < 0 ) { return ErrorValues.VALUE_ERROR; }
    
    int max = value.length();
    // Both ends are clamped to the text: "hello" with start 4 and len 10 gives begin 3 and end
    // min(13, 5) = 5, so "lo"; start 9 gives "".
    int beginIndex = Math.min( index, max );
    int endIndex = Math.min( beginIndex + len, max );
    return value.substring( beginIndex, endIndex ); 
  }
  
  @Override
  public int getMaxArgs() { return 3; }
  @Override
  public int getMinArgs() { return 3; }
  @Override
  public String getName() { return "MID"; }
}
