package RenvaLin;

/** How JsonBuilder.put writes a value: as a JSON string, or as a number or boolean written as given. */
public enum FieldType {
  STRING,
  NUMBER,
  BOOLEAN
}
