package RenvaLin;

/** Checks shared by the script elements that must sit inside another element. */
public final class ElementValidator {
  private ElementValidator() {
  }

  /** Fails when an element has no parent element (it was not compiled from inside a script). */
  public static void validate(XmlElement parent) throws TemplateException {
    if (parent == null) {
      throw new TemplateException("rsb:script", "The element can only be used inside a script.", null);
    }
  }
}
