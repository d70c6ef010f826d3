package RenvaLin;

interface EntryVisitor {
  void accept(String name, EntryInfo entry);
}
