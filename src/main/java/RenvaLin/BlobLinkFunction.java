package RenvaLin;

public class BlobLinkFunction extends AbstractFunction implements Function {

    @Override
    public String evaluate(String s, String[] args) throws ProviderException {
        if (args.length < 4) {
            throw new ProviderException("missingparameters",
                    "You must provide at least a shared key, account, container, and blob name in order to retrieve a link.");
        } else {
            // Only the key and content type are URL-encoded; account, container and blob name go
            // in exactly as given.
            String link = "mscs://" + args[1] + ".blob.core.windows.net/"
                    + args[2] + "/" + args[3] + "?SharedKey=" + StringUtil.urlEncode(args[0]);
            if (args.length > 4) {
                link += "&contentType=" + StringUtil.urlEncode(args[4]);
            }
            return link;
        }
    }
}
