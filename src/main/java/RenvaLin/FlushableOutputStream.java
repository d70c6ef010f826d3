package RenvaLin;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream with a finish step that subclasses override to complete output after the last
 * write.
 */
public abstract class FlushableOutputStream extends OutputStream
{	
	/**
	 * Finishes up after writing all output.
	 */
	public void finish() throws IOException
	{
		// Default implementation does nothing.
	}
}
