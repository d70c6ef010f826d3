package RenvaLin;

/** How much a result source does to the results: DETAILED adds type conversion of the column metadata. */
public enum ResultMode {
  DEFAULT,
  DETAILED
}
