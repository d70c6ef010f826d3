/*
 * Declares six write overloads for recording generated script; two of them declare no checked
 * exceptions.
 */
package RenvaLin;

import java.util.HashMap;

/**
 * Implemented by objects that record generated script.
 */
public interface ScriptWriter
   {

   public void write() throws Exception;

   public void write(String name) throws Exception;

   public void write(String name, String alias, boolean binary) throws Exception;

   public void write(String dialect, int conflictMode, boolean[] options) ;

   /**
    * The boolean[] and StringBuilder arguments are mutable, so an implementation can write results
    * back into them.
    */
   public void write(String schema, String table, String ignore, boolean[] foreignKey, StringBuilder identityType, 
                     ScriptColumn[] uniqueColumns, HashMap<String, String> pkColumns);

   public void write(String name, String format, Object options) throws Exception;
   }
