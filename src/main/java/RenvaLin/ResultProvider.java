/*
 * Contract for a row source with an initialization step and a fetch that returns AttributeReader
 * rows.
 */
package RenvaLin;

import java.util.List;

public interface ResultProvider
{

    public abstract void initialize() throws Exception;

    public abstract List<AttributeReader> fetchResults() throws Exception;
}
