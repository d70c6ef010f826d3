package RenvaLin;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This implements a PageRenderer but only defines common methods
 * for derived renderers and is never used directly.
 *
 */

abstract class ODataRenderer implements PageRenderer
{
    protected Hashtable columns = new Hashtable(); // key is lower-case colname, value is ColumnInfo of column label and type
    protected Vector columnNames = new Vector();  // ordered columnm names
    protected EntityContext entityContext = null; // context of the response write
    protected boolean selectAll = false;
    protected Hashtable selectMap = new Hashtable();  // key-lc values, value-cased name, may contain columns aliases
    protected boolean restrictColumns = true;
    protected Operation operation = null;

    /**
     * init renderer
     *
     */
    @Override
    public void beginPage(RenderContext context) throws ProviderException
    {
        // The parameters from the first page are kept and reused on later calls.
        if(entityContext == null) {
            entityContext = context.getParameters();
        }
        // Column restriction applies only when odata:restrictcolumns is true. The columns map must
        // be filled first, because the select names below are resolved through it.
        restrictColumns = true;
        if(StringUtil.toBoolean(entityContext.getValue("odata:restrictcolumns"), false)) {
            initColumns(context);
        }
        else {
            restrictColumns = false;
        }
        if(restrictColumns) {
            // get selected columns list
            String selectstr = entityContext.getValue("odata:select", true);
            if(!StringUtil.isEmpty(selectstr)) {
                // Each selected name is mapped to its label; unknown names are kept as given. The
                // key is the lower-cased label and the value is the original text.
                String[] selectArray = StringUtil.split(selectstr, true, ",", true);
                for(int i=0; i<selectArray.length; i++) {
                    String s = getColumnName(selectArray[i].toLowerCase());
                    if(StringUtil.isEmpty(s)) {
                        s = selectArray[i];
                    }
                    selectMap.put(s.toLowerCase(), selectArray[i]);
                }
            }
            // All columns count as selected only with no select list and an operation that has a
            // "*" column. After the priv:columninfo path no operation is set, so this is false.
            if(selectMap.size() > 0 || !hasAllColumns(operation)) {
                selectAll = false;
            }
            else {
                selectAll = true;
            }
        }
    }

    private void initColumns(RenderContext context)
    {
    	String columninfo = entityContext.getValue("priv:columninfo", true);
    	if(!StringUtil.isEmpty(columninfo)) {
    		// comma separated name@label@type values
    		String[] info = StringUtil.split(columninfo, ',');
    		for(int i=0; i<info.length; i++) {
    			// Each entry needs three parts, for example "id@Identifier@int" gives key "id",
    			// label "Identifier" and type "int". Fewer parts throw an index exception.
    			String[] vals = StringUtil.split(info[i], '@');
                columnNames.add(vals[0].toLowerCase());
    			columns.put(vals[0].toLowerCase(), new ColumnInfo(vals[1], vals[2]));
    		}
    		// The operation is not looked up on this path.
    		return;
    	}

        // The operation on top of the stack takes precedence over the _opname parameter.
        if(context.state.operationStack.size() > 0) {
            ScriptTemplate opse = (ScriptTemplate) context.state.operationStack.peek();
            if(opse != null) operation = opse.getOperation();
        }
        else {
            String opName = entityContext.getValue("_opname", false);
            if(opName != null) operation =  (Operation)context.state.operations.get(opName);
        }

        if(operation != null && operation.columns.size() > 0) {
            for(int i=0; i<operation.columns.size(); i++) {
                RenvaLin.ColumnInfo oc = (RenvaLin.ColumnInfo)operation.columns.get(i);
                String colname = oc.name;
                String label = oc.getLabel();
                // An empty label falls back to the column name.
                if(StringUtil.isEmpty(label)) {
                    label = colname;
                }
                String type = oc.getTypeName();

                columnNames.add(colname.toLowerCase());
                columns.put(colname.toLowerCase(), new ColumnInfo(label, type));
            }
        }
    }


    /**
     * get column names as mapped by operation description.
     */
    protected Vector getColumnNames()
    {
        return columnNames;
    }

    /**
     * get column label as mapped by operation description.
     */
    protected String getColumnName(String colname)
    {
        // Returns "" rather than null for empty or unknown names. Keys are lower case, so callers
        // must pass lower-case names.
        return (StringUtil.isEmpty(colname) || !columns.containsKey(colname)) ? "" : ((ColumnInfo)columns.get(colname)).name;
    }

    /**
     * get column type as mapped by operation description.
     */
    protected String getColumnType(String colname)
    {
        return (StringUtil.isEmpty(colname) || !columns.containsKey(colname)) ? "" : ((ColumnInfo)columns.get(colname)).type;
    }

    /**
     * Here name holds the column label; the column name itself is the map key.
     */
    public class ColumnInfo {
        public String name;
        public String type;

        public ColumnInfo(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     *
     * @param val
     * @param type
     * @return  value or if date is provided the date in oData format
     * @throws ProviderException
     */
    public static String formatValue(String val, String type) throws ProviderException
    {
        return formatValue(val, type, "yyyy-MM-dd'T'HH:mm:ss.ffffzzz");
    }

    /**
     *
     * @param val
     * @param type
     * @param dateFormat
     * @return  value or if date is provided the date in provided format format
     * @throws ProviderException
     */
    public static String formatValue(String val, String type, String dateFormat) throws ProviderException
    {
        // Type names are compared case-insensitively; other types return the value unchanged.
        if(StringUtil.equalsIgnoreCase(type, "Date") || StringUtil.equalsIgnoreCase(type, "datetime")) {
            CalendarDate cd = CalendarDate.parse(val);
            val = cd.format(dateFormat);
        }
        else if(StringUtil.equalsIgnoreCase(type, "Boolean")) {
            // Text that does not parse as a boolean becomes "false".
            val = StringUtil.toBoolean(val, false) ? "true" : "false";
        }
        return val;
    }

    public static boolean hasAllColumns(Operation operation)
    {
        if(operation == null) {
            return false;
        }

        for (int i = 0; i < operation.columns.size(); i++) {
            // A "*" column means the operation returns all columns.
            if (((RenvaLin.ColumnInfo) (operation.columns.get(i))).name.equals("*")) {
                return true;
            }
        }
        return false;
    }
}
