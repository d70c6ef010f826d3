package RenvaLin;

/** The request headers an auth token of the script engine's hosts travels in (RSSBus, API Server, Arc). */
public final class TokenHeaders {
  private TokenHeaders() {
  }

  public static final String primary = "x-rssbus-authtoken";
  public static final String secondary = "x-cdata-authtoken";
  public static final String tertiary = "x-arc-authtoken";
}
