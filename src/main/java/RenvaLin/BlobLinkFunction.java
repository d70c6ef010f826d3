package RenvaLin;

public class BlobLinkFunction extends FunctionBase implements CustomFunction {

    @Override
    public String execute(String s, String[] args) throws SheetException {
        if (args.length < 4) {
            throw new SheetException("missingparameters",
                    "You must provide at least a shared key, account, container, and blob name in order to retrieve a link.");
        } else {
            String link = "mscs://" + args[1] + ".blob.core.windows.net/"
                    + args[2] + "/" + args[3] + "?SharedKey=" + StringHelper.encode(args[0]);
            if (args.length > 4) {
                link += "&contentType=" + StringHelper.encode(args[4]);
            }
            return link;
        }
    }
}
