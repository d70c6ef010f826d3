/*
 * Presents the connection's catalogs as rows of a system table named sys_catalogs. initColumns has
 * to run before execute, because execute sizes every row from columns. Column 0 holds the catalog
 * name, and the parsed customized definitions follow it, with fillValues handed each row and its
 * catalog entry.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 系统catalogs表。
 */
class SysCatalogsTable extends AbstractSysTable {

    /**
     * Constructor
     */
    public SysCatalogsTable() {
        super("sys_catalogs");
    }

    /**
     * 添加字段。
     * @throws Exception 当发生错误时抛出此异常。
     */
    @Override
    public void initColumns() throws Exception {
        columnOffset = 1;
        columnDefs = parseColumnDefs(
                Capability.CustomizedSysCatalogs);
        // One slot for the fixed name column plus one per parsed definition; columnOffset records
        // that custom columns start at index 1.
        columns = new ColumnInfo[columnOffset + columnDefs.length];
        columns[0] = createColumn(
                0, "CatalogName", 255);
        super.initColumns();
    }

    /**
     * 执行sys_catalogs表查询语句，获取所有catalog的名字。
     * @param tx 事务。
     * @param task 任务。
     * @param state 扫描限制。
     * @return 结果集。
     * @exception Exception 当发生错误时抛出此异常。
     */
    @Override
    public List<AttributeReader> execute(ResultSource tx, AbstractBlockState task, FieldSpec state) throws Exception {

        NameList[] childNames = null;

        try {
            childNames = ((ResultSourceImpl) tx).getConnection().getCatalogs();
        } catch (Exception e) {
            // When shouldReportException says no, the failure is swallowed and childNames stays
            // null, so an empty list is returned.
            if (shouldReportException(tx, e)) {
                throw e;
            }
        }
        List list = new ArrayList();

        if (childNames != null) {
            NameList space;
            int length = childNames.length;
            for (int i = 0; i < length; i++) {
                space = childNames[i];

                Vector values = new Vector(columns.length);
                // setSize is needed because Vector.set throws on an index beyond the current size,
                // whatever the capacity.
                values.setSize(columns.length);
                values.set(0, space.getName());

                // 填充其余字段。
                fillValues(values, space);
                AttributeReader entry = new AttributeReader(
                        new EntityContext("", new RowData(false, columnIndex, values, null)), true);
                list.add(entry);
            }
        }
        return list;
    }
}
