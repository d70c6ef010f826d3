package RenvaLin;

/**
 * A named value that a validator checks when it is set: the validator gives the value to keep (the
 * canonical form) or null to refuse it.
 */
abstract class Attribute {
  private final String name;
  private String value;
  private final ValueValidator validator;

  protected Attribute(String name, String value, ValueValidator validator) {
    this.name = name;
    this.value = value;
    this.validator = validator;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /** Sets the value the validator accepts it as; false (the value unchanged) when it refuses it. */
  public boolean setValue(String value) {
    String accepted = validator == null ? value : validator.validate(value);
    if (accepted == null) {
      return false;
    }
    this.value = accepted;
    return true;
  }

  public ValueValidator getValidator() {
    return validator;
  }
}
