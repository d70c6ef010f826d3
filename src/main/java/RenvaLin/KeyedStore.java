package RenvaLin;

import java.util.List;

/**
 * A Store fixed to Chainable keys and ChainResult values, adding put, get, an emptiness check and
 * removal by key list.
 */
public interface KeyedStore extends Store<Chainable, ChainResult> {
    public void put(Chainable k, ChainResult v);

    public ChainResult get(Chainable k);

    public boolean isEmpty();

    public void removeAll(List<Chainable> ignored);
}
