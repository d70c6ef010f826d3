/*
 * Callback that receives one string value through consume.
 */
package RenvaLin;

public interface StringConsumer {
	public void consume(String value);
}
