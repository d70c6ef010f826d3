package RenvaLin;

/** A source known by a name (NamedSource gives another source a name of its own). */
public interface Source {
  String getName();
}
