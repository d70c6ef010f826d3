package RenvaLin;

/** Checks a value: returns the accepted (possibly normalized) value, or null when it is not valid. */
public interface ValueValidator {
  String validate(String value);
}
