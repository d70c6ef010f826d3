/*
 * Maps a sys_* table name to a new system table object, matching case-insensitively against a
 * fixed list of names. The chosen table then receives the runtime settings and initializes its
 * columns before it is returned. Every call builds a fresh instance, and an unrecognized name
 * raises a ProviderException that names it.
 */
package RenvaLin;

/**
 * The factory responsible for creating system tables.
 *
 */
class SysTableFactory {
   /**
    * Creates a new abstract system table object. It instantiates the
    * appropriate class based on the name provided.
    *
    * @param aCatalogName the catalog name.
    * @param aSchemaName the schema name.
    * @param aReference the sys_* table name.
    * @param aSettings the runtime settings.
    * @return      a new system table object
    * @exception   Exception thrown any exception
    */
    public AbstractSysTable createTable(String aCatalogName, String aSchemaName, String aReference, SysTableSettings aSettings)
        throws Exception {

        // Assigned in exactly one branch; the final else throws, so oTable is always set when
        // setup starts.
        AbstractSysTable oTable;

        // Each test compares case-insensitively, so SYS_CATALOGS and sys_catalogs both select
        // SysCatalogsTable; the first match wins and later branches are skipped.
        if(StringUtil.equalsIgnoreCase("sys_catalogs", aReference)) {
          oTable = new SysCatalogsTable();
        } else if(StringUtil.equalsIgnoreCase("sys_schemas", aReference)) {
          oTable = new SchemasTable();
        } else if(StringUtil.equalsIgnoreCase("sys_tables", aReference)) {
          oTable = new TablesTable();
        } else if(StringUtil.equalsIgnoreCase("sys_procedures", aReference)) {
          oTable = new ProceduresTable();
        } else if(StringUtil.equalsIgnoreCase("sys_tablecolumns", aReference)) {
          oTable = new TableColumnsTable();
        } else if (StringUtil.equalsIgnoreCase("sys_keycolumns", aReference)) {
           oTable = new KeyColumnsTable();
        } else if(StringUtil.equalsIgnoreCase("sys_primarykeys", aReference)) {
          oTable = new PrimaryKeysTable();
        } else if(StringUtil.equalsIgnoreCase("sys_foreignkeys", aReference)) {
          oTable = new ForeignKeysTable();
        } else if(StringUtil.equalsIgnoreCase("sys_procedureparameters", aReference)) {
          oTable = new ProcedureParametersTable();
        } else if(StringUtil.equalsIgnoreCase("sys_indexes", aReference)) {
          oTable = new IndexesTable();
        } else if(
                  StringUtil.equalsIgnoreCase("sys_connection_properties", aReference)
                  ||
                  StringUtil.equalsIgnoreCase("sys_connection_props", aReference)
                 ) {
          // Two names, sys_connection_properties and its short form sys_connection_props, lead to
          // the same ConnectionPropsTable.
          oTable = new ConnectionPropsTable();
        } else if(StringUtil.equalsIgnoreCase("sys_tableTypes", aReference)) {
          // The mixed-case literal still matches sys_tabletypes or SYS_TABLETYPES, since the
          // comparison ignores case.
          oTable = new TableTypesTable();
        } else if(StringUtil.equalsIgnoreCase("sys_sqlinfo", aReference)) {
          oTable = new SqlInfoTable();
        } else if(StringUtil.equalsIgnoreCase("sys_querystats", aReference)) {
          oTable = new QueryStatsTable();
        } else if(StringUtil.equalsIgnoreCase("sys_syncstatus", aReference)) {
          oTable = new SyncStatusTable();
        } else if(StringUtil.equalsIgnoreCase("sys_identity", aReference)) {
          oTable = new IdentityTable();
        } else if (StringUtil.equalsIgnoreCase("sys_options", aReference)) {
           oTable = new OptionsTable();
        } else if (StringUtil.equalsIgnoreCase("sys_information", aReference)) {
           oTable = new InformationTable();
        } else if (StringUtil.equalsIgnoreCase("sys_schema_files", aReference)) {
           oTable = new SchemaFilesTable();
        } else if (StringUtil.equalsIgnoreCase("sys_connection_hierarchy", aReference)) {
           oTable = new ConnectionHierarchyTable();
        } else if (StringUtil.equalsIgnoreCase("sys_lastresultinfo", aReference)) {
           oTable = new LastResultInfoTable();
        } else {
          // Any name outside the list lands here; the message quotes the name as passed, and no
          // table is created or configured.
          throw new ProviderException("",
             Messages.format("The table [{0}] does not exist.",
            new Object[] { aReference }));
        }

        // Settings are set before initColumns, so column setup runs on a table that already holds
        // the runtime settings.
        oTable.setSettings(aSettings);
        oTable.initColumns();

        // The caller receives the table with both setup steps already done.
        return oTable;

    }

}
