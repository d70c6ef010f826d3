/*
 * Exception holding details of a mismatch between an expected value and an actual value: their
 * text and indexes, the comparison operator, a hint and a retry delay. Until set, the strings are
 * empty, the operator is EQUALS and the indexes and delay are -1.
 */
package RenvaLin;

public class ValueMismatchException extends ProviderException {
    private String expected = "";
    private String actual = "";
    private String operator = "EQUALS";
    private String hint = "";
    private int expectedIndex = -1;
    private int actualIndex = -1;
    
    /**
     * Uses an empty error code.
     */
    public ValueMismatchException(String message) {
        super("", message);
    }
    
    public ValueMismatchException(String errorCode, String message) {
        super(errorCode, message);
    }
    
    /**
     * Takes its message from the wrapped exception and keeps that exception as the cause.
     */
    public ValueMismatchException(Exception e) {
        super("", e.getMessage(), e);
    }
    
    public void setExpectedIndex(int index) {
        this.expectedIndex = index;
    }
    
    public int getExpectedIndex() {
        return this.expectedIndex;
    }
    
    public void setActualIndex(int index) {
        this.actualIndex = index;
    }
    
    public int getActualIndex() {
        return this.actualIndex;
    }
    
    public void setExpected(String expected) {
        this.expected = expected;
    }
    
    public String getExpected() {
        return this.expected;
    }
    
    public void setActual(String actual) {
        this.actual = actual;
    }
    
    public String getActual() {
        return this.actual;
    }
    
    public void setOperator(String operator) {
        this.operator = operator;
    }
    
    public String getOperator() {
        return this.operator;
    }
    
    /** Milliseconds to wait before a retry that the server asked for; below 0, the wait doubles each time. */
    private int retryDelay = -1;

    public int getRetryDelay() {
        return this.retryDelay;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }

    /**
     * There is no setter for hint here, so it changes only through copyFrom.
     */
    public String getHint() {
        return this.hint;
    }
    
    /**
     * Used to copy properties from another ValueMismatchException
     */
    public void copyFrom(ValueMismatchException ex) {
        // Copies six detail fields; retryDelay is not copied and keeps its current value.
        this.expectedIndex = ex.getExpectedIndex();
        this.actualIndex = ex.getActualIndex();
        this.expected = ex.getExpected();
        this.actual = ex.getActual();
        this.operator = ex.getOperator();
        this.hint = ex.getHint();
    }
}
