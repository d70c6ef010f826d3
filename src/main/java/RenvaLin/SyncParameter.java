package RenvaLin;

/** A parameter of an operation of an updategram: its name (without @), SQL type name and value as written. */
public class SyncParameter {
  public final String name;
  public final String type;
  public final String value;

  public SyncParameter(String name, String type, String value) {
    this.name = name;
    this.type = type;
    this.value = value;
  }
}
