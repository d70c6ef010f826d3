package RenvaLin;

/**
 * A session with SharePoint 2016 web services: SynchronizeEvents makes its calls wait for
 * their events, UseManagedSecurityAPI selects the managed security API for permissions.
 */
public class SharePointSession2016 extends ConfigurableRequest {
    private boolean synchronizeEvents = true;
    private boolean useManagedSecurityApi = false;

    public SharePointSession2016(Object lock) {
        super(lock);
    }

    public String getDefaultName() {
        return "SharePoint2016";
    }

    public boolean isSynchronizeEvents() {
        return synchronizeEvents;
    }

    public boolean isUseManagedSecurityApi() {
        return useManagedSecurityApi;
    }

    protected String handleConfig(OptionSet setting) throws ProviderException {
        if (setting.is("SynchronizeEvents")) {
            if (setting.isQuery()) return String.valueOf(synchronizeEvents);
            synchronizeEvents = setting.getBoolean();
            return "";
        }
        if (setting.is("UseManagedSecurityAPI")) {
            if (setting.isQuery()) return String.valueOf(useManagedSecurityApi);
            useManagedSecurityApi = setting.getBoolean();
            return "";
        }
        return null;
    }
}
