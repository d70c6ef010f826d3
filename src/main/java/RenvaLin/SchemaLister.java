/*
 * Forwards schema listing and schema lookup to a delegate object. On first use, ensureLoaded
 * registers the delegate's methods under slot numbers, by name and parameter types. Each public
 * call runs ensureLoaded, which binds listSchemas and getSchema once, and then invokes the
 * matching slot. Failures are not passed to the caller: they are logged when log is non-null and
 * replaced by an empty list or null.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;

public class SchemaLister extends ReflectiveBase implements SchemaProvider
   {
   private volatile Boolean initialized = Boolean.valueOf(false);
   private LogWriter log;
   private Object lock = new Object();

   /**
    * Slot numbers shared by bind and invoke; each call site must use the same number that
    * ensureLoaded bound.
    */
   private static final int LIST_SCHEMAS = 0;
   private static final int GET_SCHEMA = 1;

   /** Create a SchemaLister that delegates to the specified object. */
   public SchemaLister(Object delegate)
      {
      super(delegate, 2);
      }

   /** Return a list of available schema names. */
   @Override
   public List<String> listSchemas() 
      {
      try
         {
         ensureLoaded();
         Object obj = invoke(LIST_SCHEMAS, new Object[0]);
         // A non-List result gives an empty list; otherwise the caller gets a new ArrayList copy.
         if (!(obj instanceof List)) return new ArrayList<>();
         List<String> source = (List<String>)obj;
         return new ArrayList<String>(source);
         }
      catch (Exception ex)
         {
         if (log != null) log.write(3, Messages.INSTANCE.getText("ListSchemas"), Messages.format("Warning: {0}", new Object[] {StringUtil.getMessage(ex)}));
         return new ArrayList<>();
         }
      }

   /** Return the schema with the given name. */
   @Override
   public String getSchema(String name) throws Exception
      {
      try
         {
         ensureLoaded();
         return (String)invoke(GET_SCHEMA, new Object[] {name});
         }
      catch (Exception ex)
         {
         if (log != null) log.write(3, Messages.INSTANCE.getText("GetSchema"), Messages.format("Warning: {0}", new Object[] {StringUtil.getMessage(ex)}));
         return null;
         }
      }

   /** Load methods from the linked extension. */
   private void ensureLoaded() throws Exception
      {
      // Double-checked: the volatile flag skips the lock once set, and the second check inside the
      // lock stops two threads from binding twice.
      if (initialized.booleanValue()) return;
      synchronized (lock)
         {
         if (initialized.booleanValue()) return;
         bind(LIST_SCHEMAS, "listSchemas", new Class<?>[0]);
         bind(GET_SCHEMA, "getSchema", new Class<?>[] {String.class});

         initialized = Boolean.valueOf(true);
         }
      }
   }
