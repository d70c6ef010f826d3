package RenvaLin;

/** rsb:continue reached outside the body of an enum or call (which take it as "go on with the next item"). */
public class ContinueMisuseException extends LocatedException {
  public ContinueMisuseException(XmlElement e) {
    super("rsb:continue", "rsb:continue can only be used within a enum or call", e);
  }
}
