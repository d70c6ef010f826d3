/*
 * Produces one row per configured user with the user name, the stored authentication string with a
 * known scheme prefix removed, and a Y or N flag for each of twelve privilege types. Rows come
 * from one shared row builder and are returned together with the column factories given at
 * construction.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the configured user grants into a user table.
 */
final class UserGrantBuilder extends MetadataReaderBase
{
	private final AccessControl source;
	
	public UserGrantBuilder(AccessControl source, ColumnFactory[] columns)
	{
		super(null, columns);
		this.source = source;
	}

	@Override
	public EvalRow execute() throws Exception
	{
		List rows = new ArrayList();
        String[] users = source.getUserNames();        
        
        // One builder serves every user; each pass sets the same fourteen columns again before
        // build.
        RowBuilder b = new MapRowBuilder();
        
        for (String username : users)
        {
        	// The authentication string must not be null, because startsWith is called on it
        	// directly.
        	UserInfo user = source.getUser(username);
            
        	String auth = user.getAuthString();
            // Only a SHA1SHA1: or aes256pk: prefix is dropped, so SHA1SHA1:abc becomes abc, and a
            // string with any other prefix is kept whole.
            if (auth.startsWith("SHA1SHA1:"))
                auth = auth.substring("SHA1SHA1:".length());
            else if (auth.startsWith("aes256pk:"))
                auth = auth.substring("aes256pk:".length());
            
            b.put("User", username)
                .put("authentication_string", auth)
                .put("Create_user_priv", 			(user.hasPrivilege(PrivilegeType.Create_user_priv) ? "Y" : "N"))
                .put("Create_priv", 				(user.hasPrivilege(PrivilegeType.Create_priv) ? "Y" : "N"))
                .put("Drop_priv", 				(user.hasPrivilege(PrivilegeType.Drop_priv) ? "Y" : "N"))
                .put("Select_priv", 				(user.hasPrivilege(PrivilegeType.Select_priv) ? "Y" : "N"))
                .put("Insert_priv", 				(user.hasPrivilege(PrivilegeType.Insert_priv) ? "Y" : "N"))
                .put("Update_priv", 				(user.hasPrivilege(PrivilegeType.Update_priv) ? "Y" : "N"))
                .put("Delete_priv", 				(user.hasPrivilege(PrivilegeType.Delete_priv) ? "Y" : "N"))
                .put("Alter_priv", 				(user.hasPrivilege(PrivilegeType.Alter_priv) ? "Y" : "N"))
                .put("Show_db_priv", 				(user.hasPrivilege(PrivilegeType.Show_db_priv) ? "Y" : "N"))
                .put("Show_view_priv", 			(user.hasPrivilege(PrivilegeType.Show_view_priv) ? "Y" : "N"))
                .put("Execute_priv", 				(user.hasPrivilege(PrivilegeType.Execute_priv) ? "Y" : "N")) 
                .put("Grant_priv", 				(user.hasPrivilege(PrivilegeType.Grant_priv) ? "Y" : "N"));
            
           rows.add(b.build());
        }
        
        return new DefaultOutcome(context, rows, columns);
	}

}
