package RenvaLin;

public class S3LinkFunction extends AbstractFunction implements Function {
    @Override
    public String evaluate(String linkType, String[] params) throws ConfigException {
        // The order is shared key, access key, bucket, then path. Extra parameters are ignored.
        if (params.length < 4)
            throw new ConfigException("missingparameters", "You must provide at least a sharedkey, accesskey, bucket, and path in order to retrieve a link");
        return "s3://" + params[2] + ".s3.amazonaws.com/" + params[3] + "?SharedKey=" + params[0] + "&AccessKey=" + params[1];
    }
}
