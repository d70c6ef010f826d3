/*
 * Serves a system table that lists context names, each with the JSON definition stored for it as a
 * bundled resource. execute sizes each row by the columns array that initColumns builds, so
 * initColumns must run first. execute optionally narrows the names by a Context filter taken from
 * the query. It then builds one row per match, reading the resource file at query time.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ConnectionHierarchyTable extends AbstractSysTable
{

    public static final String resourceNames[];

    public ConnectionHierarchyTable() throws Exception
    {
        super("sys_connection_hierarchy");
    }

    @Override
    public void initColumns() throws Exception
    {
        // The two fixed columns take the first offsets and there are no builder-defined columns,
        // so the array holds exactly two entries.
        columnOffset = 2;
        columnDefs = new ColumnBuilder[0];
        columns = new ColumnInfo[columnOffset + columnDefs.length];
        columns[0] = createColumn(0, "Context", 255);
        columns[1] = createColumn(1, "Definition", 20000);
        // Runs after the array is filled, so the base class sees both columns.
        super.initColumns();
    }

    // One row per context, holding the JSON definition read from the bundled resource file.
    @Override
    public List<AttributeReader> execute(ResultSource results, AbstractBlockState rs, FieldSpec query)
        throws Exception
    {
        // A null filter means every context name is returned.
        String context = resolveValue(rs, "Context", query);
        List rows = new ArrayList();
        for(int i = 0; i < resourceNames.length; i++)
        {
            String name = resourceNames[i];
            if(context == null || StringUtil.matches(context, name))
            {
                // The first character of the name is dropped when building the path, so a name
                // "_x" reads "/resources/x.json".
                String fileName = "/resources/" + name.substring(1) + ".json";
                String json = null;
                try
                {
                    json = StringUtil.readResource(fileName);
                }
                catch(Exception e)
                {
                    // A read failure aborts the whole query, not just that row, with an error
                    // naming the file.
                    throw Messages.create("Core", "Error reading the resource file : '{0}'", e, new Object[] {
                        fileName
                    });
                }
                // setSize fills every slot with null, so any column beyond the two set here stays
                // null in the row.
                Vector cells = new Vector(columns.length);
                cells.setSize(columns.length);
                cells.set(0, name);
                cells.set(1, json);
                RowData sysRow = new RowData(false, columnIndex, cells, null);
                EntityContext ident = new EntityContext("", sysRow);
                AttributeReader attrs = new AttributeReader(ident, true);
                rows.add(attrs);
            }
        }

        return rows;
    }

    static 
    {
        resourceNames = SystemResources.CONTEXT_NAMES;
    }
}
