/*
 * Configuration exception that also carries a provider name and a full message. The first two
 * constructors build the full message as the name, or an empty string when it is null, then ' -- '
 * and the message, so 'X' and 'bad' give 'X -- bad'. The third constructor takes the full message
 * as given, and setFullMessage can replace it later.
 */
package RenvaLin;

public class ProviderException extends ConfigException {
    private String name;
    private String fullMessage;

    public ProviderException(String name, String message) {
        super(message);
        this.name = name;
        this.fullMessage = (name == null ? "" : name) + " -- " + message;
    }

    public ProviderException(String name, String message, Throwable cause) {
        super(message, cause);
        this.name = name;
        this.fullMessage = (name == null ? "" : name) + " -- " + message;
    }

    public ProviderException(String name, String message, String fullMessage) {
        super(message);
        this.name = name;
        this.fullMessage = fullMessage;
    }

    public String getFullMessage() {
        return fullMessage;
    }

    public void setFullMessage(String fullMessage) {
        this.fullMessage = fullMessage;
    }

    public String getName() {
        return name;
    }
}
