package RenvaLin;

/** Base of the nodes of a document tree; a node can be copied with clone(). */
public abstract class BaseNode implements Cloneable {
}
