package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the database privileges of each user as rows shaped like the MySQL db grant table.
 */
final class GrantTableReader extends TableReader {

    private final GrantStore engine;

    public GrantTableReader(GrantStore engine, ColumnDefinition[] columns) {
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
    public Outcome read() throws Exception {
        List v = new ArrayList();
        final String[] dbs = engine.getDatabaseNames();
        RowBuilder bld = new MapRowBuilder();
        for (String db : dbs) {
            final DatabaseGrants grants = engine.getGrants(db);
            for (String user : grants.getUsers()) {
                bld.set("User", user)
                        .set("Db", db)
                        .set("Select_priv",
                                grants.hasPrivilege(user, Privilege.Select_priv) ? "Y" : "N")
                        .set("Insert_priv",
                                grants.hasPrivilege(user, Privilege.Insert_priv) ? "Y" : "N")
                        .set("Update_priv",
                                grants.hasPrivilege(user, Privilege.Update_priv) ? "Y" : "N")
                        .set("Delete_priv",
                                grants.hasPrivilege(user, Privilege.Delete_priv) ? "Y" : "N")
                        .set("Create_priv",
                                grants.hasPrivilege(user, Privilege.Create_priv) ? "Y" : "N")
                        .set("Drop_priv",
                                grants.hasPrivilege(user, Privilege.Drop_priv) ? "Y" : "N")
                        .set("Grant_priv",
                                grants.hasPrivilege(user, Privilege.Grant_priv) ? "Y" : "N")
                        .set("Show_db_priv",
                                grants.hasPrivilege(user, Privilege.Show_db_priv) ? "Y" : "N")
                        .set("Show_view_priv",
                                grants.hasPrivilege(user, Privilege.Show_view_priv) ? "Y" : "N")
                        .set("Alter_priv",
                                grants.hasPrivilege(user, Privilege.Alter_priv) ? "Y" : "N")
                        .set("Lock_tables_priv",
                                grants.hasPrivilege(user, Privilege.Lock_tables_priv) ? "Y" : "N");
                v.add(bld.build());
            }
        }
        return new DefaultOutcome(columns, v, options);
    }
}
