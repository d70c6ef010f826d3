package RenvaLin;

/**
 * What a sheet is resolved for: the reading settings, the dimension to read (null for the sheet's
 * own) and the callback its rows go to (null to only resolve it).
 */
class ResolveRequest {
  public Settings settings = new Settings();
  public String dimensionRef;
  public RowCallback callback;
}
