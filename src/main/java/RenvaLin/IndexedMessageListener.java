/*
 * Callback that receives a text message paired with an integer index.
 */
package RenvaLin;

public interface IndexedMessageListener
{
  void accept(int index, String message);
}
