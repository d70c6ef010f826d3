package RenvaLin;

/**
 * The defaults of a server component: the backlog is the number of pending connections the
 * listening socket queues. A component Xyz takes its defaults from a class XyzDefaults
 * when there is one (SshServer from SshServerDefaults), else these.
 */
class DefaultsBase {
    private int backlog = 50;

    public int getBacklog() {
        return backlog;
    }

    public void setBacklog(int count) {
        if (count < 1)
            throw new ComponentException(202, "The default count must be positive.");
        this.backlog = count;
    }

    /** The defaults of a component: an instance of its class name plus "Defaults", or DefaultsBase. */
    public static DefaultsBase forComponent(Object component) {
        for (Class c = component.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Object d = Class.forName(c.getName() + "Defaults").getDeclaredConstructor().newInstance();
                if (d instanceof DefaultsBase)
                    return (DefaultsBase) d;
            } catch (ReflectiveOperationException e) {
                // none for this class
            }
        }
        return new DefaultsBase();
    }
}
