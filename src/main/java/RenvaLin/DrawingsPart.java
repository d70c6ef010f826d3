package RenvaLin;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The drawing part of a sheet (xl/drawings/drawingN.xml) with its relationships and the charts it shows.
 * The part is kept as it was read; charts copied into the sheet are added as new anchors.
 */
public class DrawingsPart extends XmlHandler {

    private static class Anchor {
        int row = -1;
        int column = -1;
        String relationId = "";
        String xml = "";
    }

    private static final Pattern FROM_TO = Pattern.compile("(<(?:\\w+:)?(?:from|to)>)(.*?)(</(?:\\w+:)?(?:from|to)>)", Pattern.DOTALL);
    private static final Pattern ROW_COL = Pattern.compile("(<(?:\\w+:)?(row|col)>)(\\d+)(<)");
    private static final Pattern REL_ID = Pattern.compile("r:id=\"[^\"]*\"");

    private Worksheet owner;
    private String drawingXml = "";
    private String relationsXml = "";
    private Relationships relations = new Relationships();
    private Vector anchors = new Vector();
    private Vector charts = new Vector();
    private Vector chartRelationIds = new Vector();
    private Vector addedAnchors = new Vector();
    private Vector addedRelations = new Vector();

    private Anchor anchor = null;
    private int position = 0;

    public DrawingsPart(Worksheet owner) {
        this.owner = owner;
    }

    public void load(ZipPackage.Entry entry) {
        drawingXml = decode(entry.data);
        anchors.clear();
        parse(drawingXml);
    }

    protected void startElement(String uri, String localName, String qName, boolean isEmpty) {
        if (localName.equals("twoCellAnchor") || localName.equals("oneCellAnchor") || localName.equals("absoluteAnchor")) {
            anchor = new Anchor();
            position = 0;
        } else if (anchor != null && localName.equals("from")) {
            position = 1;
        } else if (anchor != null && localName.equals("to")) {
            position = 2;
        } else if (anchor != null && localName.equals("chart")) {
            anchor.relationId = getAttribute("r:id");
        }
    }

    protected void endElement(String uri, String localName, String qName, boolean isEmpty) {
        if (anchor == null)
            return;
        if (position == 1 && localName.equals("row"))
            anchor.row = StringUtil.toInt(getText().trim(), -1);
        else if (position == 1 && localName.equals("col"))
            anchor.column = StringUtil.toInt(getText().trim(), -1);
        else if (localName.equals("from") || localName.equals("to"))
            position = 0;
        else if (localName.equals("twoCellAnchor") || localName.equals("oneCellAnchor") || localName.equals("absoluteAnchor")) {
            anchor.xml = getCapturedXml();
            anchors.add(anchor);
            anchor = null;
        }
    }

    /** Reads the relationships of the drawing and the chart parts they point to. */
    public void loadRelations(ZipPackage zipPackage, String relationsPath) {
        ZipPackage.Entry entry = zipPackage.getEntry(relationsPath);
        relationsXml = decode(entry.data);
        relations.clear();
        relations.parse(relationsXml);
        charts.clear();
        chartRelationIds.clear();
        for (int i = 0; i < relations.size(); i++) {
            String target = relations.getTargetAt(i, 9);
            if (target == null)
                continue;
            String fileName = target.substring(target.lastIndexOf('/') + 1);
            String path = "xl/charts/" + fileName;
            if (zipPackage.contains(path)) {
                charts.add(new Chart(fileName, decode(zipPackage.getEntry(path).data)));
                chartRelationIds.add(relations.getIdAt(i));
            }
        }
    }

    public boolean hasDrawing() {
        return drawingXml.length() > 0 || addedAnchors.size() > 0;
    }

    public int getChartCount() {
        return charts.size();
    }

    public Chart getChart(int index) {
        return (Chart) charts.get(index);
    }

    /** True when a chart is anchored at a cell of the range. */
    public boolean containsChart(CellRange range) {
        Vector all = new Vector(anchors);
        all.addAll(addedAnchors);
        for (int i = 0; i < all.size(); i++) {
            Anchor a = (Anchor) all.get(i);
            if (a.relationId.length() > 0 && a.row >= range.firstRow && a.row <= range.lastRow
                    && a.column >= range.firstColumn && a.column <= range.lastColumn)
                return true;
        }
        return false;
    }

    /**
     * Copies the charts of the source drawing anchored in sourceRange to the same place relative to
     * destinationRange.
     */
    public void copyCharts(DrawingsPart source, CellRange sourceRange, CellRange destinationRange) {
        int rowShift = destinationRange.firstRow - sourceRange.firstRow;
        int columnShift = destinationRange.firstColumn - sourceRange.firstColumn;
        Vector sourceAnchors = new Vector(source.anchors);
        for (int i = 0; i < sourceAnchors.size(); i++) {
            Anchor a = (Anchor) sourceAnchors.get(i);
            if (a.relationId.length() == 0 || a.row < sourceRange.firstRow || a.row > sourceRange.lastRow
                    || a.column < sourceRange.firstColumn || a.column > sourceRange.lastColumn)
                continue;
            int chartIndex = source.chartRelationIds.indexOf(a.relationId);
            if (chartIndex < 0)
                continue;
            Chart chart = source.getChart(chartIndex);
            String fileName = "chart" + (owner.getIndex() + 1) + "_" + (charts.size() + 1) + ".xml";
            String relationId = "rIdc" + (addedRelations.size() + 1);
            charts.add(new Chart(fileName, chart.getXml()));
            chartRelationIds.add(relationId);
            addedRelations.add("<Relationship Id=\"" + relationId + "\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart\" Target=\"../charts/" + fileName + "\"/>");
            Anchor copy = new Anchor();
            copy.row = a.row + rowShift;
            copy.column = a.column + columnShift;
            copy.relationId = relationId;
            copy.xml = REL_ID.matcher(shift(a.xml, rowShift, columnShift)).replaceAll("r:id=\"" + relationId + "\"");
            addedAnchors.add(copy);
        }
    }

    private static String shift(String xml, int rowShift, int columnShift) {
        Matcher m = FROM_TO.matcher(xml);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Matcher rc = ROW_COL.matcher(m.group(2));
            StringBuffer inner = new StringBuffer();
            while (rc.find()) {
                int value = Integer.parseInt(rc.group(3)) + (rc.group(2).equals("row") ? rowShift : columnShift);
                rc.appendReplacement(inner, Matcher.quoteReplacement(rc.group(1) + Math.max(value, 0) + rc.group(4)));
            }
            rc.appendTail(inner);
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + inner + m.group(3)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public String getDrawingXml() {
        StringBuffer added = new StringBuffer();
        for (int i = 0; i < addedAnchors.size(); i++)
            added.append(((Anchor) addedAnchors.get(i)).xml);
        if (drawingXml.length() == 0)
            return "<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">" + added + "</xdr:wsDr>";
        int end = drawingXml.lastIndexOf("</");
        return end < 0 ? drawingXml : drawingXml.substring(0, end) + added + drawingXml.substring(end);
    }

    public String getRelationsXml() {
        StringBuffer added = new StringBuffer();
        for (int i = 0; i < addedRelations.size(); i++)
            added.append(addedRelations.get(i));
        if (relationsXml.length() == 0)
            return "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">" + added + "</Relationships>";
        int end = relationsXml.lastIndexOf("</");
        return end < 0 ? relationsXml : relationsXml.substring(0, end) + added + relationsXml.substring(end);
    }

    public void clear() {
        drawingXml = "";
        relationsXml = "";
        relations.clear();
        anchors.clear();
        charts.clear();
        chartRelationIds.clear();
        addedAnchors.clear();
        addedRelations.clear();
    }
}
