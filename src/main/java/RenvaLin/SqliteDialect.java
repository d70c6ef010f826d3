package RenvaLin;

class SqliteDialect extends BaseDialect
   {
   /** Create a dialect with default values for all settings. */
   public SqliteDialect()
      {
      // There is no parent, and every setting comes from the shared defaults.
      super(null);
      applyDefaults(DialectDefaults.INSTANCE.getDefaults());
      }
      
   /** Return the name of this dialect. */
   @Override
   public String getName()
      {
      return "Sqlite";
      }

   /** Make a copy of the dialect without reference to the original. */
   @Override
   public BaseDialect copy()
      {
      // Builds a fresh default dialect, so settings changed on this instance are not copied.
      return new SqliteDialect();
      }

   @Override
   public Object clone() throws CloneNotSupportedException
      {
      // Delegates to copy, so CloneNotSupportedException is never thrown here.
      return copy();
      }
   }
