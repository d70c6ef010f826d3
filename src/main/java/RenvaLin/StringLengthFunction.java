/*
 * Returns value's length in chars through StringUtil.valueOf, or 0 when StringUtil.isEmpty holds;
 * args are ignored.
 */
package RenvaLin;

public class StringLengthFunction extends AbstractFunction implements Function
{
    @Override
    public String evaluate( String value, String[] args ) throws ProviderException
    {
        if( StringUtil.isEmpty( value ) )
            return StringUtil.valueOf( 0 );
        return StringUtil.valueOf( value.length() );
    }
}
