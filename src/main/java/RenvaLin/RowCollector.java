/*
 * Collects the AttributeReaders passed to onRecord in arrival order, marking each as collected,
 * until takeResults hands the batch over.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;

class RowCollector implements RequestHandler {
    private List<AttributeReader> results;
    private int count;

    public RowCollector() {
        this.results = new ArrayList();
        this.count = 0;
    }

    @Override
    public void onRecord(AttributeReader reader) throws ProviderException {
        reader.setCollected(true);
        this.results.add(reader);
        ++this.count;
    }

    List<AttributeReader> takeResults() {
        // Swaps in a new empty list so later records start a new batch; count is not reset.
        List taken = this.results;
        this.results = new ArrayList();
        return taken;
    }
}
