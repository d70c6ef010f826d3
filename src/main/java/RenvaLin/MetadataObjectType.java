/*
 * Lists the kinds of database metadata objects, from catalogs to foreign keys, plus a root.
 */
package RenvaLin;

enum MetadataObjectType {
    Catalogs,
    Schemas,
    Tables,
    Views,
    Procedures,
    Columns,
    Indexes,
    SpParameters,
    PrimaryKeys,
    ImportedForeignKeys,
    ExportedForeignKeys,
    Root
}
