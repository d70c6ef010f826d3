package RenvaLin;

/** An element of a script that is written wrongly (misplaced, unknown or missing attributes), with its place in the script. */
public class TemplateException extends LocatedException {
  public TemplateException(String name, String message, XmlElement element) {
    super(name, message, element);
  }
}
