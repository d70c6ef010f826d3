/*
 * Rewrites fixed metadata queries into SQL over the asys_* catalog tables. getMetadataQuery
 * compares the incoming text as a whole against each known "SELECT * FROM ASYS_..." form through
 * StringUtil.equalsIgnoreCase and returns the matching replacement, which adds constant NULL, ''
 * or 0 columns so each result has a fixed column set. The table and view lists append a TableType
 * filter built from the connection settings. Any other text yields null.
 */
package RenvaLin;

class MetadataQueryBuilder extends MetadataQueryTranslator {
    public MetadataQueryBuilder(ConnectionBase settings) {
        super(settings);
    }

    @Override
    protected String getMetadataQuery(String query) {		

        // Keeps only columns whose parent row in asys_tables has TableType 'TABLE'. IsNullable is
        // forced to 0 when IsOwnedByDB is true, and IsOwnedByDB is also returned as IsIdentity.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_TABLECOLUMNS",query))
            return  
        "     SELECT tc.Id, tc.ParentId, tc.ColumnName, tc.Ordinal,\n" + 
        "          CASE \n" + 
        "            WHEN tc.IsOwnedByDB THEN 0\n" + 
        "            ELSE tc.IsNullable\n" + 
        "          END AS IsNullable,\n" + 
        "          tc.DataType, tc.IsDbGenerated, tc.IsOwnedByDB as IsIdentity,\n" + 
        "          NULL as [Default], NULL as MaxLength, NULL as DateTimePrecision,\n" + 
        "          NULL as Precision, Scale, '' as CollationCatalog, \n" + 
        "          '' as CollationSchema, '' as CollationName, \n" + 
        "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n" + 
        "          '' as CharacterSetName, 0 as IsMultiSet, \n" + 
        "          t.TableType AS TableType" +
        "        FROM asys_tablecolumns AS tc LEFT JOIN asys_tables AS t ON tc.ParentId = t.Id WHERE t.TableType IN ('TABLE')" ;

        // Same column list and nullability rule as the table-column query, but restricted to
        // parents whose TableType is 'VIEW'.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCOLUMNS",query))
            return  
        "        SELECT tc.Id, tc.ParentId, tc.ColumnName, tc.Ordinal,\n" +
        "          CASE \n" + 
        "            WHEN tc.IsOwnedByDB THEN 0\n" + 
        "            ELSE tc.IsNullable\n" + 
        "          END AS IsNullable,\n" + 
        "          tc.DataType, tc.IsDbGenerated, tc.IsOwnedByDB as IsIdentity,\n" + 
        "          NULL as [Default], NULL as MaxLength, NULL as DateTimePrecision,\n" + 
        "          NULL as Precision, Scale, '' as CollationCatalog, \n" + 
        "          '' as CollationSchema, '' as CollationName, \n" + 
        "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n" + 
        "          '' as CharacterSetName, 0 as IsMultiSet, \n" + 
        "          t.TableType AS TableType" +
        "        FROM asys_tablecolumns tc LEFT JOIN asys_tables t ON tc.ParentId = t.Id WHERE t.TableType IN ('VIEW')" ;

        // Procedures come from asys_procedures rows with ProcedureType 'PROCEDURE', with the
        // catalog and schema taken from the stored columns.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_PROCEDURES",query))
            return  
        "        SELECT Id, ProcedureName, CatalogName, SchemaName\n" + 
        "        FROM asys_procedures WHERE ProcedureType = 'PROCEDURE'";

        // Functions come from the same asys_procedures table with ProcedureType 'FUNCTION'.
        // Catalog and schema are blank, the return type is always 'string' and every return size
        // or flag column is 0 or ''.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_FUNCTIONS",query))
            return  
        "     SELECT Id, ProcedureName, '' as CatalogName, '' as SchemaName,\n" +
        "          'string' as ReturnTypeName, 0 as ReturnMaxLength, 0 as ReturnPrecision,\n" + 
        "          0 as ReturnDateTimePrecision, 0 as ReturnScale, '' as ReturnCollationCatalog,\n" + 
        "          '' as ReturnCollationSchema, '' as ReturnCollationName,\n" + 
        "          '' as ReturnCharacterSetCatalog, '' as ReturnCharacterSetSchema,\n" + 
        "          '' as ReturnCharacterSetName, 0 as ReturnIsMultiSet, 0 as IsAggregate, \n" + 
        "          0 as IsBuiltIn, 0 as IsNiladic\n" + 
        "        FROM asys_procedures WHERE ProcedureType = 'FUNCTION'";	

        // Returns every row of asys_procedureparameters. Direction is returned twice, as Direction
        // and as Mode, and the size and collation columns are constant.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_PROCEDUREPARAMETERS",query))
            return  
        "     SELECT Id, ParentId, ParameterName, Ordinal, \n" +
        "          Direction, DataType,\n" +
        "          NULL as MaxLength, NULL as DateTimePrecision,\n" + 
        "          NULL as Precision, Scale, ''as CollationCatalog, \n" + 
        "          '' as CollationSchema, '' as CollationName, \n" + 
        "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n" + 
        "          '' as CharacterSetName, 0 as IsMultiSet,\n" +
        "          Direction as Mode, NULL as [Default]\n" + 
        "        FROM asys_procedureparameters";

        // Produces the same SQL as the procedure-parameter query, so function parameters are read
        // from the same unfiltered asys_procedureparameters rows.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_FUNCTIONPARAMETERS",query))
            return 
        "      SELECT Id, ParentId, ParameterName, Ordinal, \n" +
        "          Direction, DataType,\n" +
        "          NULL as MaxLength, NULL as DateTimePrecision,\n" + 
        "          NULL as Precision, Scale, ''as CollationCatalog, \n" + 
        "          '' as CollationSchema, '' as CollationName, \n" + 
        "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n" + 
        "          '' as CharacterSetName, 0 as IsMultiSet,\n" +
        "          Direction as Mode, NULL as [Default]\n" + 
        "        FROM asys_procedureparameters";
        

        // The INNER JOIN keeps only constraints whose TableName matches the Id of an asys_tables
        // row of type 'TABLE'. Both deferral flags are fixed at 0.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_CONSTRAINTS",query))
        	return 
        	"      SELECT c.Id, c.TableName, c.ConstraintName, 0 as IsDeferrable,\n" + 
            "          0 as IsInitiallyDeferred, ConstraintType\n" + 
            "        FROM asys_constraints c INNER JOIN asys_tables t\n" + 
            "          ON c.TableName = t.Id AND t.TableType = 'TABLE'";


        // Check constraints are the asys_constraints rows with ConstraintType 'CHECK'. Their
        // Expression column is always empty.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_CHECKCONSTRAINTS",query))
        	return 
        	"      SELECT Id, '' as Expression\n" + 
            "        FROM asys_constraints where ConstraintType='CHECK'";

        // Joins each constraint column to its constraint and that constraint's table. The WHERE on
        // t.TableType keeps only pairs whose table is of type 'TABLE'.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_CONSTRAINTCOLUMNS",query))
        	return 
        	"      SELECT ConstraintId, ColumnId\n" + 
            "        FROM asys_constraintcolumns as cc LEFT JOIN asys_constraints as c\n" + 
            "        ON cc.ConstraintId = c.Id LEFT JOIN asys_tables as t ON c.TableName = t.Id WHERE t.TableType = 'TABLE'";


        // Foreign-key constraints are the rows typed 'FOREIGN KEY'. UpdateRule and DeleteRule are
        // returned as empty strings.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS",query))
        	return 
        	"      SELECT Id, '' as UpdateRule, '' as DeleteRule\n" + 
            "        FROM asys_constraints where ConstraintType='FOREIGN KEY'";

        // Foreign keys are read straight from asys_foreignkeys with no table-type filter.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_FOREIGNKEYS",query))
        	return 
        	"      SELECT Id, Ordinal, ConstraintId,\n" + 
            "          FromColumnId, ToColumnId\n" + 
            "        FROM asys_foreignkeys";

        // Mirrors the table-constraint query, with the join restricted to tables of type 'VIEW'.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCONSTRAINTS",query))
        	return 
        	"      SELECT c.Id, c.TableName, c.ConstraintName, 0 as IsDeferrable,\n" + 
            "          0 as IsInitiallyDeferred, ConstraintType\n" + 
            "        FROM asys_constraints c INNER JOIN asys_tables t\n" + 
            "          ON c.TableName = t.Id AND t.TableType = 'VIEW'";
        
        // Mirrors the constraint-column query for tables of type 'VIEW'.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS",query))
        	return 
        	"      SELECT cc.ConstraintId, cc.ColumnId\n" + 
            "        FROM asys_constraintcolumns as cc LEFT JOIN asys_constraints as C\n" + 
            "        ON cc.ConstraintId = c.Id LEFT JOIN asys_tables as t ON c.TableName = t.Id WHERE t.TableType = 'VIEW'";

        // Selects constraints whose ConstraintType is exactly 'FOREIGN KEY_2'. Ordinal is 0 and
        // the id columns are empty strings.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWFOREIGNKEYS",query))
        	return 
        	"     SELECT Id, 0 as Ordinal, '' as ConstraintId,\n" + 
            "          '' as FromColumnId, '' as ToColumnId\n" + 
            "        FROM asys_constraints where ConstraintType='FOREIGN KEY_2'";


        // The view list is built piece by piece because its WHERE clause depends on the configured
        // view types.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWS",query)) 
        {
            StringBuilder sql = new StringBuilder();

            sql.append("SELECT ");
            sql.append("Id, TableName, CatalogName, SchemaName ");
            sql.append("FROM asys_tables ");

            // The configured view types pass through a getMetadataQuery call, and the result is
            // used as the IN list.
            String db_tables = getMetadataQuery(settings.getTableTypeList().getViewTypes());			

            // The text is spliced in unescaped, so it must already be a valid SQL list such as
            // 'VIEW'. When it is empty, no WHERE clause is added and all asys_tables rows are
            // selected.
            if (!StringUtil.isEmpty(db_tables))			
                sql.append("WHERE TableType IN (" + db_tables + ")");			

            return sql.toString();
        }

        // Built the same way as the view list, but filtered by the configured table types.
        if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_TABLES",query)) 
        {
            StringBuilder sql = new StringBuilder();

            sql.append("SELECT ");
            sql.append("Id, TableName, CatalogName, SchemaName ");
            sql.append("FROM asys_tables ");

            String db_tables = getMetadataQuery(settings.getTableTypeList().getTableTypes());			

            if (!StringUtil.isEmpty(db_tables))			
                sql.append("WHERE TableType IN (" + db_tables + ")");			

            return sql.toString();
        }

        // Any text not matched above, such as a recognised query with an added WHERE clause,
        // yields null.
        return null;
    }	
}
