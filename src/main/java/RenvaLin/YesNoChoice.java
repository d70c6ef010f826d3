package RenvaLin;

/**
 * Enum to indicate the choice between Yes or No
 */
enum YesNoChoice {
  /**
   * Declaration order gives YES ordinal 0 and NO ordinal 1.
   */
  YES, NO 
}
