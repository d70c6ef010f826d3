package RenvaLin;

/** Base of the platform I/O services; getInstance() gives the one for this JVM. */
public abstract class BaseSystemIo implements IoPlatform {
    private static BaseSystemIo instance;

    public static synchronized BaseSystemIo getInstance() {
        if (instance == null) {
            instance = new SystemIo();
        }
        return instance;
    }
}
