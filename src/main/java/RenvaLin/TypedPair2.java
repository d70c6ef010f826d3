package RenvaLin;

public class TypedPair2 extends PairBase {
    /**
     * Constructor.
     * 
     * @param key the <code>Object</code> to store as new <code>TypedPair</code>'s key.
     * @param value the <code>Object</code> to store as new <code>TypedPair</code>'s
     *            value.
     */
    public TypedPair2(Object key, Object value) {
        super(key, value);
        // Every TypedPair2 gets type 3. PairBase keeps the key and value.
        setType(3);
    }
}
