/*
 * Builds one result row per database and user pairing that the access-control engine reports.
 * execute walks the databases, fetches each one's grants once, and then asks about each user in
 * turn. Every row is built from one shared map-backed builder and collected into a list. The list
 * is returned with the reader's context and columns.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the database privileges of each user as rows shaped like the MySQL db grant table.
 */
final class GrantTableReader extends MetadataReaderBase {

    private final AccessControl engine;

    public GrantTableReader(AccessControl engine, ColumnInfo[] columns) {
        super(null, columns);
        this.engine = engine;
    }

    /**
     * Returns one row per database and user, each privilege given as "Y" or "N".
     *
     * @return the rows of this reader
     * @throws Exception
     */
    @Override
    public EvalRow execute() throws Exception {
        List v = new ArrayList();
        final String[] dbs = engine.getDatabaseNames();
        // One builder is reused across all rows. Each iteration puts the same thirteen keys before
        // build is called.
        RowBuilder bld = new MapRowBuilder();
        for (String db : dbs) {
            final DatabaseGrants grants = engine.getGrants(db);
            for (String user : grants.getUsers()) {
                // A privilege column is "Y" when hasPrivilege is true for this user on this
                // database, otherwise "N". For example, a user granted only Select gets
                // Select_priv "Y" and the other ten "N".
                bld.put("User", user)
                        .put("Db", db)
                        .put("Select_priv",
                                grants.hasPrivilege(user, PrivilegeType.Select_priv) ? "Y" : "N")
                        .put("Insert_priv",
                                grants.hasPrivilege(user, PrivilegeType.Insert_priv) ? "Y" : "N")
                        .put("Update_priv",
                                grants.hasPrivilege(user, PrivilegeType.Update_priv) ? "Y" : "N")
                        .put("Delete_priv",
                                grants.hasPrivilege(user, PrivilegeType.Delete_priv) ? "Y" : "N")
                        .put("Create_priv",
                                grants.hasPrivilege(user, PrivilegeType.Create_priv) ? "Y" : "N")
                        .put("Drop_priv",
                                grants.hasPrivilege(user, PrivilegeType.Drop_priv) ? "Y" : "N")
                        .put("Grant_priv",
                                grants.hasPrivilege(user, PrivilegeType.Grant_priv) ? "Y" : "N")
                        .put("Show_db_priv",
                                grants.hasPrivilege(user, PrivilegeType.Show_db_priv) ? "Y" : "N")
                        .put("Show_view_priv",
                                grants.hasPrivilege(user, PrivilegeType.Show_view_priv) ? "Y" : "N")
                        .put("Alter_priv",
                                grants.hasPrivilege(user, PrivilegeType.Alter_priv) ? "Y" : "N")
                        .put("Lock_tables_priv",
                                grants.hasPrivilege(user, PrivilegeType.Lock_tables_priv) ? "Y" : "N");
                // Rows follow database order first, then the order in which getUsers returns
                // users.
                v.add(bld.build());
            }
        }
        // An engine with no databases, or with databases that have no users, yields an empty row
        // list.
        return new DefaultOutcome(context, v, columns);
    }
}
