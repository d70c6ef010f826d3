package RenvaLin;

/**
 * A named source wrapping another source.
 */
class NamedSource extends NamedSourceBase
{
    /**
     * Creates a new NamedSource implementation.
     *
     * @param  name    The name to associate with this source.
     * @param  source  The wrapped source.
     */
    public NamedSource( String name, Source source )
    {
    	// All behaviour comes from NamedSourceBase; only the name and source are passed on.
    	super( name, source );
    }
}
