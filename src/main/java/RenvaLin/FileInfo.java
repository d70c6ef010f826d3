package RenvaLin;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Pairs attribute names from the header text with the values passed to parse, matched by position.
 */
class FileInfo
   {
   private String[] tokens = null;
   private String text = null;

   private boolean found = false;
   private long size = 0;
   private String time = "";
   private String fileName = "";

   /** Parse the attribute names of the file. */
   FileInfo(String text)
      {
      setText(text);
      }

   /** Return the original header text. */
   public String getText()
      {
      return text;
      }

   /** Set the original header text. */
   public void setText(String text)
      {
      Vector<String> v = new Vector<String>();
      // Spaces and semicolons both separate names, and runs of separators produce no empty tokens.
      StringTokenizer tokens = new StringTokenizer(text," ;" );
      while(tokens.hasMoreTokens())
         v.add(tokens.nextToken().trim());

      this.tokens = v.toArray(new String[] {});
      this.text = text;
      }

   /** Return true if the file was found. */
   public boolean isFound()
      {
      return found;
      }

   public long getSize()
      {
      return size;
      }
   
   /** Return the timestamp of the file. */
   public String getTime()
      {
      return time;
      }
   
   /** Return the name of the file. */
   public String getFileName()
      {
      return fileName;
      }
   
   /** Apply header attributes to the object. */
   public void parse(String headers)
      {
      StringTokenizer values = new StringTokenizer(headers," ;" );

      // Stops at the shorter of the two lists. For example, names "filename;filesize" with values
      // "a.txt 12" give fileName a.txt and size 12.
      for (int i = 0; i < this.tokens.length && values.hasMoreTokens(); ++i)
         {
         String value = values.nextToken(); 
         String token = tokens[i];
   
         if (token.equalsIgnoreCase("filename"))
            fileName = value;
         else if ( token.equalsIgnoreCase("filetime"))
            {
            // Several filetime slots, such as a date and a time, are joined with spaces. The
            // joined time also keeps growing across repeated parse calls.
            if (time.length() > 0)
               time += " ";
            time += value;
            }
         else if ( token.equalsIgnoreCase("filesize"))
            {
            // A non-numeric size throws NumberFormatException, which propagates to the caller.
            size = Long.parseLong(value);
            }
         }
      }
   }
