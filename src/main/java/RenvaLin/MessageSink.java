/*
 * Callback for messages delivered with an integer severity.
 */
package RenvaLin;

public interface MessageSink
{
  public void onMessage( int severity, String info );
}
