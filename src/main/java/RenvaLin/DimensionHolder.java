/*
 * Exposes one shared static instance holding AnalyticDimension; the private constructor blocks
 * creating others elsewhere.
 */
package RenvaLin;

public class DimensionHolder {
	public enum DimensionType {
		AnalyticDimension
	}

	private DimensionType type;

	private DimensionHolder(DimensionType dimensionType) {
		this.type = dimensionType;
	}

	public static DimensionHolder instance = new DimensionHolder(
			DimensionType.AnalyticDimension);
}
