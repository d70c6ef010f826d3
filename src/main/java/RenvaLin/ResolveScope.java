package RenvaLin;

/**
 * The scope in which the items of an ItemList are resolved (the node whose names they use).
 */
public interface ResolveScope {
}
