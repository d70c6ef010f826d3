package RenvaLin;

final class ResourceEntry {
    public final long id;
    public final String name;

    public ResourceOwner owner;
    public Resource[] inputs = new Resource[0];
    public Resource[] outputs = new Resource[0];
    public Object[] values;

    public ResourceEntry(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
