package RenvaLin;

/**
 * The defaults of a server component: the default count is the number of pending connections the
 * listening socket queues (its backlog). A component Xyz takes its defaults from a class XyzDefaults
 * when there is one (SshServer from SshServerDefaults), else these.
 */
class DefaultsBase {
    private int defaultCount = 50;

    public int getDefaultCount() {
        return defaultCount;
    }

    public void setDefaultCount(int count) {
        if (count < 1)
            throw new ComponentException(202, "The default count must be positive.");
        this.defaultCount = count;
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
