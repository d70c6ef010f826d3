package RenvaLin;

/** A formatter of single items, loaded by name from the rssbus.itemformatters namespace. */
public interface ItemFormatter {
}
