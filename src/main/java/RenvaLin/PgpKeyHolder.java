package RenvaLin;

/**
 * Marker type: implementing it only makes a class a KeyHolderBase.
 */
public interface PgpKeyHolder extends KeyHolderBase
{
	/* no methods to implement */
}
