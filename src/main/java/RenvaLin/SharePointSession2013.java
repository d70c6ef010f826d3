package RenvaLin;

/** A session with SharePoint 2013 web services; DateInUtc makes it send and read dates in UTC. */
public class SharePointSession2013 extends ConfigurableRequest {
    private boolean dateInUtc = false;

    public SharePointSession2013(Object lock) {
        super(lock);
    }

    public String getDefaultName() {
        return "SharePoint2013";
    }

    public boolean isDateInUtc() {
        return dateInUtc;
    }

    protected String handleConfig(OptionSet setting) throws ProviderException {
        if (setting.is("DateInUtc")) {
            if (setting.isQuery()) return String.valueOf(dateInUtc);
            dateInUtc = setting.getBoolean();
            return "";
        }
        return null;
    }
}
