/*
 * Callback answering whether a condition holds; may throw SQLException.
 */
package RenvaLin;

import java.sql.SQLException;

public interface ConditionCheck {
    public boolean check() throws SQLException;
}
