/*
 * String comparison helpers with special handling of null, plus a table-name match that honors the
 * database's catalog and schema support.
 */
package RenvaLin;

public class NameUtils {
   public static int compareIgnoreCase(String s1, String s2) {
      // A null on either side yields -1 before any comparison, so two nulls never compare equal
      // and null never matches a string.
      return s1 == null?-1:(s2 == null?-1:String.CASE_INSENSITIVE_ORDER.compare(s1, s2));
   }

   public static int compare(String s1, String s2) {
      return s1 == null?-1:(s2 == null?-1:s1.compareTo(s2));
   }

   public static boolean equalsIgnoreCase(String s1, String s2) {
      return compareIgnoreCase(s1, s2) == 0;
   }

   /**
    * Checks catalog, then schema, then table, all case-insensitively. Catalog and schema count
    * only when the capabilities report support for multiple of them and at least one name carries
    * that part. Example: with multi-catalog support, catalogs "A" and null fail, since
    * equalsIgnoreCase("A", null) is false. With null capabilities only the tables are compared.
    */
   public static boolean isSameTableName(Capabilities capabilities, QualifiedName n1, QualifiedName n2) {
      if(n1 == n2) {
         return true;
      } else {
         if(capabilities != null) {
            if(capabilities.getBoolean(Capability.SupportsMultipleCatalogs, false) && (n1.getCatalog() != null || n2.getCatalog() != null) && !equalsIgnoreCase(n1.getCatalog(), n2.getCatalog())) {
               return false;
            }

            if(capabilities.getBoolean(Capability.SupportsMultipleSchemas, false) && (n1.getSchema() != null || n2.getSchema() != null) && !equalsIgnoreCase(n1.getSchema(), n2.getSchema())) {
               return false;
            }
         }

         return equalsIgnoreCase(n1.getTable(), n2.getTable());
      }
   }

   public static boolean isEmpty(String string) {
      return string == null || string.length() == 0;
   }
}
