package RenvaLin;

import java.sql.SQLException;

/**
 * The SQLExceptions of the JDBC layer: a message (translated by Messages), or an exception of the
 * provider wrapped with its name and message, as ConnectionBase reports them.
 */
final class SqlErrors {
    private SqlErrors() {
    }

    public static SQLException create(String message) {
        return new SQLException(message, "HY000");
    }

    /** An SQLException named like a provider error: "[name] message", the message formatted with the arguments. */
    public static SQLException create(String name, String key, Object[] args) {
        return ConnectionBase.toSQLException(Messages.create(name, key, args));
    }

    /** The exception as an SQLException (itself when it is one). */
    public static SQLException wrap(Exception e) {
        return ConnectionBase.toSQLException(e);
    }
}
