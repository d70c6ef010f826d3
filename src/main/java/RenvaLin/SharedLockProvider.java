/*
 * Hands out one shared object for every read request and another for every write request, ignoring
 * all four names, so locking is not per name.
 */
package RenvaLin;

class SharedLockProvider extends LockProvider {
   private Object readLock = new Object();
   private Object writeLock = new Object();

   public SharedLockProvider() {
   }

   @Override
   public Object lockForRead(String name1, String name2, String name3, String name4) {
      return this.readLock;
   }

   @Override
   public Object lockForWrite(String name1, String name2, String name3, String name4) {
      return this.writeLock;
   }
}
