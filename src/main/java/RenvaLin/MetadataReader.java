package RenvaLin;

/** A reader of table metadata. */
public interface MetadataReader {
}
