package RenvaLin;

/**
 * Looks up property values and reports whether a source is available.
 */
abstract class PropertyResolver {

	public abstract String resolve(String propertyName) throws Exception;

	public abstract boolean isAvailable() throws Exception;
}
