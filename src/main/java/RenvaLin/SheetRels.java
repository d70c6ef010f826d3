package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads a relationships part (xl/_rels/workbook.xml.rels, xl/worksheets/_rels/sheetN.xml.rels):
 * the targets of the relationships by their Id. Targets are resolved against "xl/" (the folder of
 * the workbook part); absolute targets lose their leading '/'.
 */
final class SheetRels extends BaseXmlHandler {
    private final Hashtable<String, String> targetsById = new Hashtable<String, String>();
    private final ArrayList<String> targets = new ArrayList<String>();

    public SheetRels(PackageContext context, Object lock, String partPath) {
        super(context, lock);
        partPaths.add(partPath);
    }

    @Override
    public void startElement(String localName, boolean empty) {
        if (localName.equals("Relationship")) {
            String id = attributes.getValue("Id");
            String target = StringUtil.unescape(attributes.getValue("Target"));
            if (target == null || "External".equals(attributes.getValue("TargetMode"))) {
                return;
            }
            if (id != null) targetsById.put(id, target);
            targets.add(target);
        }
    }

    /** The targets of the relationships, in the order of the part. */
    public ArrayList<String> getTargets() {
        return targets;
    }

    /**
     * The package path of the target of a relationship, given its Id or its target.
     */
    public String resolveTarget(String relIdOrTarget) {
        String target = targetsById.get(relIdOrTarget);
        if (target == null) target = relIdOrTarget;
        if (target.startsWith("/")) return target.substring(1);
        return "xl/" + target;
    }
}
