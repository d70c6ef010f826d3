/*
 * Logging contract with one level-based log call, one method for each fixed level, and open and
 * close calls.
 */
package RenvaLin;

public interface ConnectionLogger {
	public abstract void log(int level, String message);

	public abstract void error(String message);

	public abstract void warn(String message);

	public abstract void info(String message);

	public abstract void debug(String message);

	public abstract void trace(String message);

	public abstract void open();

	public abstract void close();
}
