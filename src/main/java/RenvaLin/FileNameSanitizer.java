/*
 * Makes a name usable as a file name: each of nine reserved characters becomes '_', the name is
 * cut to 255 characters and lowercased, and null stays null.
 */
package RenvaLin;

public class FileNameSanitizer extends AbstractFunction implements Function {
  
  @Override
  public String evaluate(String fileName, String[] args) throws ProviderException {
    char[] invalidChars = {'"', ':', '/', '*', '<', '>', '?', '\\', '|'};
    
    if (fileName == null) {
      return null;
    }
    
    // A name made only of dots becomes as many underscores, ".." giving "__", with no truncation
    // or lowercasing; an empty name stays empty.
    String fileName1 = fileName.replaceAll("\\.", "");
    
    if (fileName1.equals("")) {
      String result = "";
      
      for (int i = 0; i < fileName.length(); i++) {
        result += '_';
      }
      
      return result;
    }
    
    // Limit to first 255 characters
    if (fileName.length() > 255) {
      fileName = fileName.substring(0, 255);
    }
    
    String result = "";
    
    for (int i = 0; i < fileName.length(); i++) {
      int j = 0;
      while (j < invalidChars.length && fileName.charAt(i) != invalidChars[j]) {
        j++;
      }
      
      if (j != invalidChars.length) {
        result = result + "_";
      } else {
        result = result + fileName.charAt(i);
      }
    }
    
    return result.toLowerCase();
  }
}
