package RenvaLin;

/**
 * Marker interface.
 */
interface SqlFunctionMarker extends StringCallback
{
}
