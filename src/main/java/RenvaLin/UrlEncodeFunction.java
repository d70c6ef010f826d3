package RenvaLin;

import java.util.Vector;

public class UrlEncodeFunction extends AbstractFunction implements Function
   {
   /** Apply custom formatting. */
   @Override
   public String evaluate(String value, String[] parameters) throws ProviderException 
      {
      boolean isFullUrl = true;

      // The first parameter turns full-URL mode off. A missing parameter leaves it true.
      if (parameters != null && parameters.length > 0) 
         isFullUrl = StringUtil.toBoolean(parameters[0], isFullUrl);

      if (isFullUrl) return StringUtil.urlEncode(value); 

      // Only encode URL parameter values, leaving the rest of the URL as is.

      // Find the position of the query string.
      int querySep = value.indexOf("?");
      // With no '?', the value is returned unencoded.
      if (querySep <= -1) return value;

      // The prefix keeps the '?' and is never encoded.
      String prefix  = value.substring(0, querySep + 1); 
      String query = value.substring(querySep + 1);
   
      // A blank query string leaves the value unchanged.
      if (StringUtil.isBlank(query)) return value;

      // Extract field names and parameter values from the query string.
      Vector<String> fields = new Vector<String>();
      Vector<String> values = new Vector<String>();
      StringUtil.parseQuery(query, fields, values);

      StringBuilder encoded = new StringBuilder();
      
      for (int i = 0; i < fields.size(); i++) 
         {
         if (encoded.length() > 0) encoded.append('&');
         encoded.append(StringUtil.urlEncode(fields.get(i)));
         
         // A field whose value is missing or blank is written without '='.
         if (values.size() > i && !StringUtil.isBlank(values.get(i)))
            {
            encoded.append('=');
            encoded.append(StringUtil.urlEncode(values.get(i)));
            }
         }

      return prefix + encoded.toString();
      }
   }
