package RenvaLin;

/** Marks a contract made of other contracts. */
public interface CompoundContract {
}
