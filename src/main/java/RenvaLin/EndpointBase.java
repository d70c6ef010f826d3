package RenvaLin;

import java.util.EnumSet;

/**
 * An account endpoint (user@host): the privileges registered on it, and a parent whose
 * privileges it also has.
 */
public class EndpointBase implements Cloneable {
    private final String name;
    private final EndpointBase parent;
    private int port;
    private EnumSet<PrivilegeType> privileges = EnumSet.noneOf(PrivilegeType.class);

    public EndpointBase(String name, EndpointBase parent) {
        this.name = name == null ? "" : name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public EndpointBase getParent() {
        return parent;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        if (port < 0 || port > 65535)
            throw new CompressionException(201, "Invalid port " + port + ".");
        this.port = port;
    }

    /** Grants a privilege. */
    public void register(PrivilegeType privilegeType) {
        privileges.add(privilegeType);
    }

    /** Whether the privilege was granted here or to the parent. */
    public boolean accepts(PrivilegeType privilegeType) throws Exception {
        return privileges.contains(privilegeType) || (parent != null && parent.accepts(privilegeType));
    }

    /** The endpoint behind any wrapper; a plain endpoint is itself. */
    public EndpointBase unwrap() {
        return this;
    }

    public String toString() {
        return port == 0 ? name : name + ":" + port;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        EndpointBase copy = (EndpointBase) super.clone();
        copy.privileges = EnumSet.copyOf(privileges);
        return copy;
    }
}
