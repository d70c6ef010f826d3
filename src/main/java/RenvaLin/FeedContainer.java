/*
 * Cloneable state object holding a root element node named feed, which the constructor creates. It
 * also holds paging counters that start at zero and a public enabled flag that starts false.
 */
package RenvaLin;

public class FeedContainer extends BaseState {
    //***************************************************************
    // Public methods
    //***************************************************************
    
    public ElementNode getFeed() {return feed;}
    
    /**
     * Override the clone() method.
     * 
     * @return The cloned object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to the parent's clone with no extra copying of feed or the counters.
        return super.clone();
    }

    //***************************************************************
    // Init
    //***************************************************************
    
    public FeedContainer() {
        feed = new ElementNode();
        // The node is named before getFeed can hand it out.
        feed.setName("feed");
    }
    
    private int sizeHint = 0;
    
    private int cursor = 0;
    
    private int limit = 0;

    private int offset = 0;

    private ElementNode feed = null;
    
    public boolean enabled = false;
}
