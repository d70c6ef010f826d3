package RenvaLin;

/** A formatter of whole feeds, loaded by name from the rssbus.feedformatters namespace. */
public interface FeedFormatter {
}
