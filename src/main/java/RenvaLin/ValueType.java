/*
 * Kinds of value; the INDEXOF rewrite tags its literal 1 as NUMBER.
 */
package RenvaLin;

public enum ValueType {
    UNKNOWN,
    NULL,
    STRING,
    BOOLEAN,
    NUMBER,
    DATETIME,
    BINARY
}
