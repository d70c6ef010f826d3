package RenvaLin;

/** The kinds of value of MySQL's binary JSON: containers, literals, numbers, strings and opaque data. */
enum JsonbType {
  OBJECT, ARRAY, LITERAL_NULL, LITERAL_TRUE, LITERAL_FALSE, INT, UINT, DOUBLE, STRING, OPAQUE
}
