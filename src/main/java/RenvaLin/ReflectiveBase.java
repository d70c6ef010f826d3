package RenvaLin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods of an object known only at run time (an extension loaded by name) through numbered
 * slots: bind(slot, name, parameterTypes) finds the public method, invoke(slot, args) calls it.
 */
class ReflectiveBase {
   private final Object delegate;
   private final Method[] methods;

   protected ReflectiveBase(Object delegate, int slotCount) {
      this.delegate = delegate;
      this.methods = new Method[slotCount];
   }

   public Object getDelegate() {
      return delegate;
   }

   /** Binds the slot to the delegate's public method of the name and parameter types. */
   protected void bind(int slot, String name, Class<?>[] parameterTypes) throws Exception {
      if (delegate == null)
         throw new ProviderException("Extension", "No extension object to bind " + name + " to.");
      try {
         methods[slot] = delegate.getClass().getMethod(name, parameterTypes);
      } catch (NoSuchMethodException ex) {
         throw new ProviderException("Extension", "The extension " + delegate.getClass().getName() + " has no method " + name + ".", ex);
      }
   }

   /** Calls the method bound to the slot; an exception of the method is thrown as it is. */
   protected Object invoke(int slot, Object[] args) throws Exception {
      Method method = methods[slot];
      if (method == null)
         throw new ProviderException("Extension", "No method is bound to slot " + slot + ".");
      try {
         return method.invoke(delegate, args);
      } catch (InvocationTargetException ex) {
         Throwable cause = ex.getCause();
         if (cause instanceof Exception)
            throw (Exception) cause;
         throw ex;
      }
   }
}
