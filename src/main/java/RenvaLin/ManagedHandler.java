package RenvaLin;

/**
 * A handler kept by a HandlerContext (a pool of handlers of one kind).
 */
interface ManagedHandler {
    HandlerContext getContext();
}
