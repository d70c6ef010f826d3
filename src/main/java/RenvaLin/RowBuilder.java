package RenvaLin;

/** Builds the records of a table row by row: put the values by column name, then build the row. */
interface RowBuilder {
  RowBuilder put(String name, String value);

  /** The row of the values put so far (they stay for the next row until put again). */
  AttributeReader build();
}
