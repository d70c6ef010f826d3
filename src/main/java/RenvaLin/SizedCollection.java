/*
 * Row list contract that adds clearing and a replaceable underlying CellRowList delegate.
 */
package RenvaLin;

public interface SizedCollection extends CellRowList {
    void clear();

    @Override
    int hashCode();

    CellRowList getDelegate();

    void setDelegate(CellRowList delegate);

    @Override
    int size();
}
