/*
 * A key-value pair from PairBase whose type is always set to 3.
 */
package RenvaLin;

public class TypedPair3 extends PairBase {

    public TypedPair3(Object key, Object value) {
        super(key, value);
        
        setType(3);   
    }


}
