package RenvaLin;

/** Marks the callback interfaces a component reports to. */
public interface BaseCallback {
}
