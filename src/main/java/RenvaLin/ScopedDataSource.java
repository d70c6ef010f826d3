/*
 * A DataSourceBase built from a source name and context, with null for the middle argument, that
 * also implements CombinedHooks.
 */
package RenvaLin;

class ScopedDataSource extends DataSourceBase implements
		CombinedHooks {

	public ScopedDataSource(String source, Context context) {
		super(source, null, context);
	}
}
