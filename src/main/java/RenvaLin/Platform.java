package RenvaLin;

/** Facts about the platform the driver runs on. */
public final class Platform {
  /** The Android SDK version when running on Android, else empty. */
  public static final String androidVersion = System.getProperty("java.vendor", "").toLowerCase().contains("android")
      ? System.getProperty("android.os.Build.VERSION.SDK_INT", "0") : "";

  private Platform() {
  }

  /** Whether the operating system's name contains the given text (ignoring case), e.g. "windows", "mac". */
  public static boolean isOs(String name) {
    return System.getProperty("os.name", "").toLowerCase().contains(name.toLowerCase());
  }
}
