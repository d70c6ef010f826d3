package RenvaLin;

/**
 * Base of the provider's checked exceptions: a message with the name (code)
 * of the error. ProviderException extends it, so a method that declares
 * ConfigException may throw any ProviderException.
 */
public class ConfigException extends Exception {
    private String name;

    public ConfigException(String name, String message) {
        super(message);
        this.name = name;
    }

    public ConfigException(String name, String message, Throwable cause) {
        super(message, cause);
        this.name = name;
    }

    protected ConfigException(String message) {
        super(message);
    }

    protected ConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getName() {
        return name;
    }
}
