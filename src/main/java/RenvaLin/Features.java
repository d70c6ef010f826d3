package RenvaLin;

/** Whether a feature is on: all are, unless the system property RenvaLin.disable.&lt;feature&gt; is true. */
public class Features {
  public static boolean isEnabled(String feature) {
    return !Boolean.getBoolean("RenvaLin.disable." + feature);
  }
}
