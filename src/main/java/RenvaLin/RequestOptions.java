package RenvaLin;

public class RequestOptions
{
    /**
     * Parses the connection attributes and converts appropriately into request options.
     *
     * @param connection the data connection instance
     * @param options    the request options instance
     *
     * @throws ProviderException if the options cannot be applied
     */
    public static void populateFromConnection(Connection2 connection, AttributeReader options) throws ProviderException
    {
        // The attribute named connection must hold a ConnectionBase, or the cast throws
        // ClassCastException.
        ConnectionBase properties = (ConnectionBase) connection.getAttribute("connection");
        populateOptions(properties, options);
    }

    /**
     * Parses the connection attributes and converts appropriately into request options.
     *
     * @param params  the connection properties
     * @param options the request options instance
     *
     * @throws ProviderException if the options cannot be applied
     */
    public static void populateOptions(ConnectionBase params, AttributeReader options) throws ProviderException
    {
        // Validation runs before any option is written.
        ConfigValidator.validate(options, params);
        // IsCDataApp picks which fixed pair of values goes to applySecrets; an absent value counts
        // as false.
        if(StringUtil.toBoolean(options.get("IsCDataApp"), false))
        {
            options.set("UseCDataCallback", "true");
            OptionsSigner.applySecrets(params, options, "Ojq3DuCe6yW9U/LtA4D3oT5jv9WrxuyJ6oHALCQiB3bmLUrdXgNE/fA1pdX6b79EBwAq5FPQvKViZroYRZ8GCai9LLmstL/L04XqVsOG9a1=", "HJkiW7uRN4iVU6SjHZusU4rqLV65wqrI5IBVaL7KOw6=", null);
        }
        else
        {
            OptionsSigner.applySecrets(params, options, "CKFyEdvq1Yo/9XhXNH7+SfTcDZK+2SyQzGQZh65bQv//004IMiz9ArfEi17bvRwCSeVz1VOBsSZdMjnGCZ5WXqs5BGqkpM/U45YpAvLF5s4=", "kcowevQO3NhxB0Cb4JtJX2qr0lcZwmjc9Z93FA/pS+F=", null);
        }

        // Defaults when missing or empty: SupportsAllDrives false (given values lower-cased),
        // OfflineTestsTcl false, RandomTclServerPort 2000, RetryWaitTime 2, MaximumRequestRetries
        // 5.
        if(!StringUtil.isEmpty(params.get("SupportsAllDrives")))
        {
            options.set("SupportsAllDrives", params.get("SupportsAllDrives").toLowerCase());
        }
        else
        {
            options.set("SupportsAllDrives", "false");
        }
        // Copied only when present; otherwise any existing option is left as it is.
        if(!StringUtil.isEmpty(params.get("oauthaccesstoken")))
            options.set("oauthaccesstoken", params.get("oauthaccesstoken"));

        if(!StringUtil.isEmpty(params.get("OfflineTestsTcl")))
            options.set("OfflineTestsTcl", params.get("OfflineTestsTcl"));
        else
            options.set("OfflineTestsTcl", "false");

        if(!StringUtil.isEmpty(params.get("RandomTclServerPort")))
            options.set("RandomTclServerPort", params.get("RandomTclServerPort"));
        else
            options.set("RandomTclServerPort", "2000");

        if(!StringUtil.isEmpty(params.get("RetryWaitTime")))
            options.set("RetryWaitTime", params.get("RetryWaitTime"));
        else
            options.set("RetryWaitTime", "2");
        if(!StringUtil.isEmpty(params.get("MaximumRequestRetries")))
            options.set("MaximumRequestRetries", params.get("MaximumRequestRetries"));
        else
            options.set("MaximumRequestRetries", "5");
        // Copied whatever its value, including null or empty.
        options.set("skipChildren", params.get("skipChildren"));
    }

}
