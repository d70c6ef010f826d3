package RenvaLin;

import java.util.Vector;

/**
 * Keeps the managed handlers made for it, so that they can be found and released together.
 */
class HandlerContext {
    private final Vector<ManagedHandler> handlers = new Vector<ManagedHandler>();

    public void add(ManagedHandler handler) {
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    public void remove(ManagedHandler handler) {
        handlers.remove(handler);
    }

    public int getCount() {
        return handlers.size();
    }

    public ManagedHandler get(int index) {
        return handlers.get(index);
    }

    /** Forgets all handlers. */
    public void clear() {
        handlers.clear();
    }
}
