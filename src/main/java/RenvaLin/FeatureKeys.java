package RenvaLin;

/** Names of features that can be switched off. */
public class FeatureKeys {
  public static final String DIGEST = "digest";
}
