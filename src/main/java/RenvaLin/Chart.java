package RenvaLin;

/**
 * A chart part of a drawing: its file name under xl/charts and its xml.
 */
public class Chart {
    private String fileName;
    private String xml;

    public Chart(String fileName, String xml) {
        this.fileName = fileName;
        this.xml = xml;
    }

    public String getFileName() {
        return fileName;
    }

    public String getXml() {
        return xml;
    }
}
