/*
 * Receives rows one at a time, is finished once, and returns the collected readers.
 */
package RenvaLin;

import java.util.List;

interface ResultHandler {
    void visit(ArgumentList row) throws Exception;
    void finish() throws Exception;
    void setEnabled(boolean enabled);
    public List<AttributeReader> getResults();
}
