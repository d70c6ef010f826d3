package RenvaLin;

import java.util.Hashtable;

/**
 * Gives the objects that readers and writers of a table synchronize on, one pair for each
 * (catalog, schema, table, part) name, matched without case. SharedLockProvider gives one pair
 * for all names.
 */
class LockProvider {
   private final Hashtable<String, Object[]> locks = new Hashtable<String, Object[]>();

   public Object lockForRead(String name1, String name2, String name3, String name4) {
      return pair(name1, name2, name3, name4)[0];
   }

   public Object lockForWrite(String name1, String name2, String name3, String name4) {
      return pair(name1, name2, name3, name4)[1];
   }

   private synchronized Object[] pair(String name1, String name2, String name3, String name4) {
      String key = (name1 + "\u0000" + name2 + "\u0000" + name3 + "\u0000" + name4).toLowerCase();
      Object[] pair = locks.get(key);
      if (pair == null) {
         pair = new Object[] { new Object(), new Object() };
         locks.put(key, pair);
      }
      return pair;
   }
}
