package RenvaLin;

/**
 * The statement normalizations a provider asks the engine for (the capability
 * NormalizationOptions): the names of NormalizationPipeline's transforms.
 */
public final class NormalizationSettings {
  /** The Excel provider asks for no normalizations beyond the engine's own. */
  public static final String[] DEFAULT = new String[0];

  private NormalizationSettings() {
  }
}
