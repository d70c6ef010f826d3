/*
 * Base for readers that turn a cell's text into a column value: subclasses implement read, init
 * records the column and its two types, and static helpers map capabilities to types, with null
 * giving UNKNOWN, and test comma lists.
 */
package RenvaLin;

public abstract class BaseColumnReader {
   protected ColumnType primaryType;
   protected ColumnType secondaryType;
   protected ColumnInfo columnInfo;
   protected boolean enabled;

   protected void init(ColumnInfo ci, ColumnType secondary, ColumnType primary) {
      this.columnInfo = ci;
      this.secondaryType = secondary;
      this.primaryType = primary;
   }

   protected void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public abstract Object read(String value, int row, int column) throws ProviderException;

   protected static ColumnType primaryTypeOf(Capabilities cap) {
      return cap != null ? cap.getPrimaryType() : ColumnType.UNKNOWN;
   }

   protected static ColumnType secondaryTypeOf(Capabilities cap) {
      return cap != null ? cap.getSecondaryType() : ColumnType.UNKNOWN;
   }

   /**
    * Walks keys one comma-separated entry at a time, trims spaces from each entry, and matches key
    * against it. For example, keys " a, bc" with key "bc" matches the second entry. An empty keys
    * or key gives false.
    */
   protected static boolean containsToken(String keys, String key) {
      if (!StringUtil.isEmpty(keys) && !StringUtil.isEmpty(key)) {
         int startIdx = 0;

         while(startIdx < keys.length()) {
            int idx = keys.indexOf(",", startIdx);
            if (idx == -1) {
               idx = keys.length();
            }

            int endIdx = idx - 1;
            int i = startIdx;

            // 去掉该项两端的空格，不越出该项的范围
            while(i <= endIdx && keys.charAt(i) == ' ') {
               ++i;
            }

            while(endIdx >= i && keys.charAt(endIdx) == ' ') {
               --endIdx;
            }

            // Lengths are compared first, so regionMatches only runs on an entry that is exactly
            // as long as key once trimmed; an all-space entry has length zero and never matches.
            if (key.length() - 1 == endIdx - i) {
               boolean matches = StringUtil.regionMatches(key, 0, keys, i, key.length());
               if (matches) {
                  return true;
               }
            }

            startIdx = idx + 1;
         }
      }

      return false;
   }
}
