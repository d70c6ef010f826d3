/*
 * Spreadsheet PROPER: in each word, split on spaces, the first ASCII letter becomes upper case and
 * later ASCII letters lower case; error values pass through unchanged.
 */
package RenvaLin;

class ProperFunction extends ContextFreeFunction {     
  @Override
  public Object evaluate( Object[] args, boolean is1904 ) {
    if( args[ 0 ] instanceof ErrorValues ) { return args[ 0 ]; }    
    String value = SpreadsheetUtils.toText( args[ 0 ] );
    return toProperCase( value );
  }
  
  @Override
  public int getMaxArgs() { return 1; }
  @Override
  public int getMinArgs() { return 1; }
  @Override
  public String getName() { return "PROPER"; }
  
  private String toProperCase( String s ) {
    if( SpreadsheetUtils.isNullOrEmpty( s ) ) { return s; }
    
    StringBuffer sb = new StringBuffer();
    int start = 0;
    int end = s.length();
    
    // Leading and trailing spaces are measured first and copied unchanged around the converted
    // middle.
    while( start < end && s.charAt( start ) == ' ' ) { start++; }
    
    while( start < end ) {
      if( s.charAt( end - 1 ) == ' ' ) {
        end--;
      } else {
        break;
      }
    }
    
    sb.append( s.substring( 0, start ) );
    boolean isFirst = true;
    
    for( int i = start; i < end; i++ ) {
      char c = s.charAt( i );
      
      // Only a space starts a new word: "o'neil" gives "O'neil", because the apostrophe does not
      // reset isFirst.
      if( c == ' ' ) {
        sb.append( c );
        isFirst = true;
      } else {
        // Characters other than ASCII letters leave isFirst as it is, so "éa" gives "éA".
        if( c >= 'a' && c <= 'z' ) {
          if( isFirst ) { c = (char) (c - ( 'a' - 'A' )); }
          isFirst = false;
        } else if( c >= 'A' && c <= 'Z' ) {
          if( !isFirst ) { c = (char) (c + ( 'a' - 'A' )); }
          isFirst = false;
        }
        
        sb.append( c );
      }
    }
    
    sb.append( s.substring( end ) );
    return sb.toString();
  }
}
