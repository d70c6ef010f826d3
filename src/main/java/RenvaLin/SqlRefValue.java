/*
 * Read-only java.sql.Ref over a value and a base type name fixed at construction.
 */
package RenvaLin;

import java.sql.Ref;
import java.sql.SQLException;
import java.util.Map;

class SqlRefValue implements Ref {
    private Object value = null;
    private String typeName;


    /**
     * Neither argument is checked; a null is stored as given.
     */
    public SqlRefValue(String typeName, Object value) {
        this.value = value;
        this.typeName = typeName;
    }

    @Override
    public String getBaseTypeName() throws SQLException {
        return typeName;
    }

    /**
     * The map form always fails with a translated SQLException.
     */
    @Override
    public Object getObject(Map<String, Class<?>> map) throws SQLException {
        throw SqlErrors.create(Messages.translate("getObject(String colName, Map<String>, Class<?> map) is not supported."));
    }

    @Override
    public Object getObject() throws SQLException {
        return value;
    }

    /**
     * Fails with the unchecked UnsupportedOperationException rather than a SQLException.
     */
    @Override
    public void setObject(Object value) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
