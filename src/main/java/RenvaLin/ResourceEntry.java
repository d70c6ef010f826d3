/*
 * Holds a fixed id and name, the owning query, input and output parameters (empty by default) and
 * values (null until set).
 */
package RenvaLin;

final class ResourceEntry {
    public final long id;
    public final String name;

    public PreparedQuery owner;
    public ParameterInfo[] inputs = new ParameterInfo[0];
    public ParameterInfo[] outputs = new ParameterInfo[0];
    public Object[] values;

    public ResourceEntry(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
