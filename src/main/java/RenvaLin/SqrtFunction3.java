/*
 * Spreadsheet SQRT: input that fails to convert gives VALUE_ERROR, a negative number gives
 * NUM_ERROR, and otherwise the root passes through numberOrError.
 */
package RenvaLin;

class SqrtFunction3 extends ContextFreeFunction {    
  @Override
  public Object evaluate( Object[] args, boolean oracle ) {
    double[] tmp = new double[] { 0f };
    
    if( !SpreadsheetUtils.convertToDouble( args[ 0 ], tmp, oracle ) ) {
      return ErrorValues.VALUE_ERROR;
    }
    
    double n = tmp[ 0 ];
    // -0.0 is not below zero, so it yields -0.0.
    if( n < 0f ) { return ErrorValues.NUM_ERROR; }    
    return SpreadsheetUtils.numberOrError( Math.sqrt( n ) );
  }
  
  @Override
  public int getMaxArgs() { return 1; }
  @Override
  public int getMinArgs() { return 1; }
  @Override
  public String getName() { return "SQRT"; }  
}
