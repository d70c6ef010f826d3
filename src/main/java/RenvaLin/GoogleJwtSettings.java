/*
 * Holds declaration strings for a Google authentication provider and rewrites JWT certificate
 * store settings before running a license task on a connection.
 */
package RenvaLin;

public class GoogleJwtSettings extends ProviderBase {

    public static String NAMESPACE_DECL =
    "<ns prefix='ggl' name='http://www.vendor.example/ns?GoogleauthOps/v1/' />";

    public static String EMAIL_INPUT =
    "<input name=email            desc='The email adress used to authenticate with Google. ClientLogin required parameter.' />";

    public static String PASSWORD_INPUT =
        "<input name=password         desc='The password used to authenticate with Google. ClientLogin required parameter.' />";


    /**
     * Copies the attributes of the "connection" object into the connection's property reader. The
     * two Google JSON store types, compared case-insensitively, become the matching PEM key types
     * with use_google_json_key set to true; any other type is left as is. The same reader is then
     * passed to execute.
     */
    public static void applyGoogleJsonKey(Connection2 conn, LicenseTask task)
        throws ConfigException {
    	AttributeReader reader = conn.getProperties();
        StringUtil.copyProperties((ConnectionBase) conn.getAttribute("connection"), reader, false);
        String storeType = reader.get("jwt_cert_store_type");

        if (StringUtil.equalsIgnoreCase(storeType, "GOOGLEJSON")) {
            reader.set("jwt_cert_store_type", "PEMKEY_FILE");
            reader.set("use_google_json_key", "true");
        } else if (StringUtil.equalsIgnoreCase(storeType, "GOOGLEJSONBLOB")) {
            reader.set("jwt_cert_store_type", "PEMKEY_BLOB");
            reader.set("use_google_json_key", "true");
        }

        conn.execute(task, reader);
    }
}
