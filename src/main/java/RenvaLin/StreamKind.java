/*
 * Three kinds of stream: input, output and string buffer.
 */
package RenvaLin;

public enum StreamKind {
    IN_STREAM,
    OUT_STREAM,
    STRING_BUFFER_STREAM
}
