package RenvaLin;

/** Base of the builder callbacks a reader fills with what it reads (SchemaBuilder for schemas, columns and indexes). */
public interface ObjectBuilder {
}
