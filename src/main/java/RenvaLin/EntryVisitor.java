/*
 * Callback that is handed an archive entry together with a name.
 */
package RenvaLin;

interface EntryVisitor {
  void accept(String name, ArchiveEntry entry);
}
