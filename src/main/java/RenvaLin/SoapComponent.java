package RenvaLin;

/** A SOAP client: it hears the events of its HTTP exchange and reads the response text as it comes. */
public interface SoapComponent extends CharacterHandler, HttpEventListener {
}
