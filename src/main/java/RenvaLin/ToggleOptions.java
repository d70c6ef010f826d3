package RenvaLin;

/**
 * Toggle options.
 */
public interface ToggleOptions extends Evaluator, OptionSet2 { 
  /**
   * check if header option is used
   * @return return true if using header option, otherwise return false
   */
  boolean usesHeaderRow(); 
  /**
   * check if using strict option
   * @return return true if using strict option, otherwise return false
   */
  boolean usesStrictMode();
}
