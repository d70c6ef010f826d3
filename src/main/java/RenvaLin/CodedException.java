/*
 * Checked exception that carries an integer code beside its message and optional cause; setCode
 * can replace the code later.
 */
package RenvaLin;

public class CodedException extends Exception {
   private int code;

   public CodedException(int code, String message) {
      super(message);
      this.code = code;
   }

   public CodedException(int code, String message, Throwable cause) {
      super(message, cause);
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }

   public void setCode(int code) {
      this.code = code;
   }
}
