package RenvaLin;

/**
 * The xml of a part of the package (a worksheet, the styles...) handed to a part parser.
 */
public class SheetSource {
    private String path;
    private byte[] data;

    public SheetSource(String path, byte[] data) {
        this.path = path;
        this.data = data == null ? new byte[0] : data;
    }

    public SheetSource(ZipPackage.Entry entry) {
        this(entry.name, entry.data);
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
