package RenvaLin;

/**
 * The xml of a part of the package (a worksheet, the styles...) handed to a part parser.
 */
public class SheetSource {
    private String path;
    private byte[] data;
    private ZipPackage pkg;

    public SheetSource(String path, byte[] data) {
        this.path = path;
        this.data = data == null ? new byte[0] : data;
    }

    public SheetSource(ZipPackage.Entry entry) {
        this(entry.name, entry.data);
    }

    /** The whole package as a source: the part readers (XmlPartReader) take their parts from it by name. */
    public SheetSource(ZipPackage pkg) {
        this("", null);
        this.pkg = pkg;
    }

    /** The xml of the named part: of the package, or this part's own when it has that path. */
    public byte[] getPart(String name) {
        if (pkg != null && pkg.contains(name))
            return pkg.getEntry(name).data;
        if (pkg == null && name != null && name.equals(path))
            return data;
        throw new ExcelException(552, "The package has no part " + name + ".");
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return XmlHandler.decode(data);
    }
}
