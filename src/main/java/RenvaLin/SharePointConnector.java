/*
 * Authenticates a SharePoint connection and stores the resulting cookie and expiry in the
 * connection context. execute validates the required properties, then chooses the on-premise ADFS
 * path when the edition, with spaces removed, equals SharePointOnPremise ignoring case, and the
 * online adapter path otherwise. Both paths return a two-element array of cookies then expiry,
 * which storeCookie writes into the context before flushing it. A provider error whose message
 * contains the SSL handshake text is rethrown wrapped in ValueMismatchException.
 */
package RenvaLin;

/**
 * SharePoint Core ConnectMethod
 */
public class SharePointConnector implements MarkerInterface, LicenseTask
{
    private Connection2 _context;
    /**
     * Set by execute before either authentication path runs; authenticateOnline writes its log
     * record through it.
     */
    private LogWriter log;

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public void execute(Connection2 context) throws ProviderException
    {
        this._context = context;
        // The "connection" attribute must be a ConnectionBase or the cast fails before any
        // validation.
        ConnectionBase function = (ConnectionBase)_context.getAttribute("connection");
        this.log = function.getLogWriter();

        String user = context.getProperty("user");
        String pwd = context.getProperty("password");
        String siteURL = context.getProperty("siteurl");
        // Because spaces are stripped, an edition of "SharePoint On Premise" also selects the ADFS
        // path below.
        String edition = StringUtil.replace(context.getProperty("edition")," ","");
        boolean useSSO = StringUtil.toBoolean(context.getProperty("usesso"), false);

        // Without SSO all three values are required; with SSO only the site URL is, and user and
        // password may be empty.
        if(!useSSO && (StringUtil.isEmpty(user) || StringUtil.isEmpty(pwd) || StringUtil.isEmpty(siteURL)))
        {
            throw JapaneseMessages.createError("SharePoint Exception", "The user, password, or site URL cannot be empty.", new Object[0]);
        }
        else if (useSSO && StringUtil.isEmpty(siteURL))
        {
            throw JapaneseMessages.createError("SharePoint Exception", "The site URL cannot be empty.", new Object[0]);
        }

        String[] cookies = null;
        try
        {
            if(StringUtil.equalsIgnoreCase("SharePointOnPremise", edition))
            {
                cookies = authenticateAdfs(context, user, pwd, siteURL);
            }
            else
            {
                cookies = authenticateOnline(context, user, pwd, siteURL, useSSO);
            }
        }
        catch (ProviderException ex)
        {
            // Only handshake failures are wrapped; every other provider error propagates
            // unchanged.
            if(ex.getMessage().contains("Cannot conclude ssl handshake."))
            {
                throw new ValueMismatchException(ex);
            }
            else
            {
                throw ex;
            }
        }

        // Index 0 holds the cookies and index 1 the expiry, as both authentication paths return
        // them.
        storeCookie(context, cookies[0], cookies[1]);
    }

    private String[] authenticateOnline(Connection2 context, String user, String pwd, String siteURL, boolean useSSO) throws ProviderException
    {
        // Create an adapter object
        SharePointAdapter _adapter = new SharePointAdapter(this);

        // Session settings are applied first, so the explicit user, URL and password settings
        // below take effect after them.
        SharePointSettings.configureSession(context, _adapter);

        _adapter.setUser(user);
        _adapter.setSiteUrl(siteURL);
        _adapter.config("SPOnlineAuth=true");
        _adapter.setPassword(pwd);

        // Read STS only from the url parameter
        String stsURL = context.getProperty("stsURL");
        // Left unset, the adapter keeps its own STS setting.
        if(!StringUtil.isEmpty(stsURL))
            _adapter.config("SPOnlineSTS=" + stsURL);

        // Set IsSSO if needed (ADFS auth. flow)
        if(useSSO)
        {
            _adapter.config("SPOnlineSSO=true");
            _adapter.config("FollowRedirects=1");
        }

        if(StringUtil.toBoolean(context.getProperty("usesystemsspi"), false))
        {
            _adapter.config("UseSystemSSPI=True");
        }

        // get log info if log file is set
        try
        {
            // Logging is best-effort: any failure is swallowed so it cannot fail authentication,
            // and it runs only when a log file is set and the adapter returns a non-empty record.
            String logFile = context.getProperty("logfile");
            if(!StringUtil.isEmpty(logFile))
            {
                String record = _adapter.config("RecordToString");
                if(!StringUtil.isEmpty(record))
                {
                    String conId = context.getProperty("ConnectionId");
                    this.log.write(2, LogCategory.CONNECTION.format(conId), StringUtil.formatForLog(record) + "\r\n");
                }
            }
        }
        catch (Exception e)
        {}

        // Both values are read back from the adapter as key lookups after all settings are in
        // place.
        return new String[] { _adapter.config("SPOnlineSecurityCookies"), _adapter.config("SPOnlineSecurityExpires")};
    }

    private String[] authenticateAdfs(Connection2 context, String user, String pwd, String siteURL) throws ProviderException
    {
        // The first entry named URNAddress or RelyingParty, in any case, supplies the realm; later
        // entries are ignored.
        String ssoProperties = context.getProperty("SSOProperties");

        String realm = null;
        try
        {
            PropertyReader reader = new PropertyReader(ssoProperties);

            for(PropertyEntry prop = reader.next(); prop != null; prop = reader.next())
            {
                if(StringUtil.equalsIgnoreCase("URNAddress", prop.name) || StringUtil.equalsIgnoreCase("RelyingParty", prop.name))
                {
                    realm = prop.value;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Parse failures are reported as a SharePoint provider error carrying the original
            // cause.
            throw new ProviderException("SharePoint Exception", StringUtil.getMessage(e), e);
        }

        AttributeReader attrs = new AttributeReader();
        StringUtil.copyAttributes(context.getProperties(), attrs, true);
        // The ADFS call gets the context properties with authscheme forced to NONE.
        attrs.set("authscheme", "NONE");

        String stsURL = context.getProperty("SSOLoginUrl");
        if(StringUtil.isEmpty(stsURL))
        {
            throw new ProviderException("SharePoint Exception", "The SSOLoginUrl must be specified to use SharePoint premise ADFS Authentication.");
        }

        // Both the login URL and the realm are required; the login URL is checked first.
        if(StringUtil.isEmpty(realm))
        {
            throw new ProviderException("SharePoint Exception", "The RelyingParty must be specified to use SharePoint premise ADFS Authentication.");
        }

        // Call ADFS authentication
        return FederatedAuth.authenticate(user, pwd, siteURL, attrs, stsURL, realm, context.getLogger());
    }

    private void storeCookie(Connection2 context, String cookies, String expires) throws ProviderException
    {
        //Update the auth items
        context.setValue("cookie", cookies);

        if(StringUtil.isEmpty(expires))
        {
            // A missing expiry is stored as an empty string rather than a minute count.
            context.setValue("expires", "");
        }
        else
        {
            // Calculate the time remaining in minutes
            CalendarDate date = CalendarDate.parse(expires);
            long timeout = date.secondsRemaining();

            // Save the expiration time in the context
            context.setValue("expires", "" + (timeout / 60));
        }

        // Trigger callback to properties bag.
        context.flush();
    }
}
