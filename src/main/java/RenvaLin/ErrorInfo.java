package RenvaLin;

class ErrorInfo extends ErrorBase {
  /**
   * Fields start at Java defaults: zero or null.
   */
  public int status;
  public int code;
  public int count;
  public String message;
  public String detail;

  /**
   * Instantiates a new error object.
   */
  public ErrorInfo() {
    super(2);
  }
}
