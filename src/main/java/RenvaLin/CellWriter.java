/*
 * Declares one write callback that takes a render context and an output flag.
 */
package RenvaLin;

interface CellWriter {
    void write(RenderContext ctx, boolean output)
        throws ProviderException;
}
