/*
 * Holds the input specifications, format strings and names used by a SharePoint connector, plus
 * static helpers that copy connection properties onto a SharePointSession. configureSession
 * attaches the connection and pool key, applies authentication, then adds settings specific to the
 * session version. configureAuthentication requires siteurl, then sets the site URL, timeout,
 * credentials and auth scheme, and layers edition, cookie and raw internalconfig settings on top.
 * requireInput and getInputOrDefault treat a null property and an empty one alike, and logError
 * writes to the connection's log only when a log file is set.
 */
package RenvaLin;

  public class SharePointSettings {
    public static String SpsPrefix = "sps";

    /**
     * Shared logging inputs, appended at the end of AllInputSpec.
     */
    public static String LogInputSpec =
        "<input name=logfile      desc='Specifies a file where the request and response XML is logged.'/>" +
        "<input name=verbosity    desc='An integer describing the level of logging detail to use.'/>";

    /**
     * Core connection inputs; siteurl is the only one marked required, and configureAuthentication
     * also enforces it at run time.
     */
    public static String ConnectionInputSpec =
            "<input name=siteurl         desc='The URL to use for connecting to the SharePoint server.' required=true source='sharepoint_url' />" +
            "<input name=stsurl         desc='The STS URL to use for connecting to the SharePoint server.' source='sharepoint_stsurl' />" +
            "<input name=ssodomain      desc='Office 365 domain for OneLogin'/>" +
            "<input name=user           desc='The user to use for authenticating to the SharePoint server.' required=false source='sharepoint_user' />" +
            "<input name=password       desc='The password to use for authenticating to the SharePoint server.' required=false source='sharepoint_password' />"
            ;

    /**
     * Concatenated from ConnectionInputSpec and LogInputSpec at class initialization; these
     * non-final statics initialize in textual order, so both must stay declared above this field,
     * or the text null would be concatenated in.
     */
    public static String AllInputSpec =
            ConnectionInputSpec +
            "<input name=edition        desc='The edition of sharepoint being used. Enter either SharePoint Online or SharePoint OnPremise.' />" +
            "<input name=cookies        desc='The cookies to use for authenticating to the online SharePoint server.' />" +
            "<input name=authscheme\t\t  desc='The scheme to use when authenticating to the SharePoint server.' values='BASIC,DIGEST,FORMS,NONE,NTLM,NEGOTIATE,PROPRIETARY' default='NTLM' />" +
            "<input name=kerberosspn    desc='The Service Principal Name for the Kerberos Domain Controller.' />" +
            "<input name=usesso         desc='Whether or not to use Single Sign-On to authenticate to SharePoint.' />" +
            "<input name='kerberoskdc'       desc='The KDC setting of Kerberos, available when authscheme is Negotiate. '/>" +
            "<input name='kerberosrealm'     desc='The Realm setting of Kerberos, available when authscheme is Negotiate. '/>" +
            "<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' />" +
            "<input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' />" +
            "<input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' />" +
            "<input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' />" +
            "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>" +
            "<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' />" +
            "<input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
            "<input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' />" +
            "<input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' />" +
            "<input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' />" +
            "<input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE' def='BASIC' />" +
            "<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
            "<input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>" +
            LogInputSpec;
    public static String LibraryInputSpec =
        "<input name=library      desc='The name of the library on the SharePoint server.' required=true source='sharepoint_library' />";
    /**
     * ListIdInputSpec below uses the same name and source as this spec but its description also
     * allows an ID.
     */
    public static String ListInputSpec =
        "<input name=list             desc='The name of the list on the SharePoint server.' required=true source='sharepoint_list' />";
    public static String ListIdInputSpec =
        "<input name=list      desc='The name or ID of the list on the SharePoint server.' required=true source='sharepoint_list' />";

    public static String ConnectorName = "spsops";
    public static String IsoDateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static String DateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    public static String UsDateTimeFormat = "M/d/yyyy h:mm:ss aaa";
    public static String ItemTitleField = "_item_title_";
    public static String ItemDescriptionField = "_item_desc_";
    public static String SubsiteSuffix = "_subsite";
    public static String ListTemplateTypes =
        "GenericList,DocumentLibrary,Survey,Links,Announcements,Contacts,Events,Tasks,DiscussionBoard,PictureLibrary,DataSources," +
        "WebTemplateCatalog,UserInformation,WebPartCatalog,ListTemplateCatalog,XMLForm,MasterPageCatalog,NoCodeWorkflows," +
        "WorkflowProcess,WebPageLibrary,CustomGrid,DataConnectionLibrary,WorkflowHistory,GanttTasks,Meetings,Agenda,MeetingUser," +
        "Decision,MeetingObjective,TextBox,ThingsToBring,HomePageLibrary,Posts,Comments,Categories,IssueTracking,AdminTasks";
    public static void configureSession(Connection2 conn, SharePointSession session) throws ProviderException {
        // A connection already on the session is kept, and conn is attached only when there is
        // none; configureAuthentication later reads from whichever connection is attached.
        if (session.getConnection() == null) {
            session.setConnection(conn);
        }
        if (!StringUtil.isEmpty( conn.getProperty("connectionpoolkey"))) {
            session.setConnectionPoolKey(conn.getProperty("connectionpoolkey"));
        }
        // Must run after the connection is attached, because it reads every property through
        // session.getConnection().
        configureAuthentication(session);
        // Version-specific settings are applied after authentication, and only the first matching
        // instanceof branch runs.
        if (session instanceof SharePointSession2013) {
            SharePointSession2013 session2013 = (SharePointSession2013)session;
            session2013.config("DateInUtc=TRUE");
        }
        else if (session instanceof SharePointSession2016) {
            SharePointSession2016 session2016 = (SharePointSession2016)session;
            session2016.config("SynchronizeEvents=false");
            String useManagedSecurity = conn.getProperty("UseManagedSecurityAPI");
            if (!StringUtil.isEmpty(useManagedSecurity)) {
                // The boolean is concatenated into the text, so the setting always ends in true or
                // false.
                session2016.config("UseManagedSecurityAPI=" + StringUtil.toBoolean(useManagedSecurity, false));
            }
        }        
    }

    /**
     * Fills the options name from the session default only when the name is empty and a default
     * exists; the options are written back in either case.
     */
    public static void configureAuthentication(SharePointSession session) throws ProviderException {
        SessionOptions options = session.getOptions();
        if (StringUtil.isEmpty(options.getName()) && !StringUtil.isEmpty(session.getDefaultName())) {
            options.setName(session.getDefaultName());
        }
        session.setOptions(options);
        Connection2 conn = session.getConnection(); 
        // An empty siteurl throws here, before the URL, credentials and scheme are set.
        requireInput("siteurl", conn);
        // SubsiteSuffix doubles as the property name holding the subsite that appendPath joins
        // onto siteurl.
        session.setSiteUrl(appendPath(conn.getProperty("siteurl"), conn.getProperty(SubsiteSuffix)));
        // An empty timeout becomes "60", and 60 is also the fallback given to parseLong; the long
        // result is narrowed to int.
        session.setTimeout( (int)StringUtil.parseLong(getInputOrDefault("timeout", conn, "60"), 60) );
        session.setUser(conn.getProperty("user"));
        session.setPassword(conn.getProperty("password"));

        // set Office 365 domain to use in OneLogin
        String ssoDomain = conn.getProperty("ssodomain");
        if (!StringUtil.isEmpty(ssoDomain)) {
            session.config("SSODomain=" + ssoDomain);
        }

        // An empty authscheme counts as none, and the value is lowercased so NTLM and ntlm match.
        // The mapping is basic 0, digest 1, proprietary 2, none 3, ntlm 4 and negotiate 5; forms
        // only turns on FormBasedAuth, and any other value leaves the scheme as it was.
        String authScheme = !StringUtil.isEmpty(conn.getProperty("authscheme")) ? conn.getProperty("authscheme").toLowerCase() : "none";
        if (authScheme.equals("basic")) {
            session.setAuthScheme(0);
        } else if (authScheme.equals("digest")) {
            session.setAuthScheme(1);
        } else if (authScheme.equals("proprietary")) {
            session.setAuthScheme(2);
        } else if (authScheme.equals("none")) {
            session.setAuthScheme(3);
        } else if (authScheme.equals("ntlm")) {
            session.setAuthScheme(4);
        } else if (authScheme.equals("negotiate")) {
            session.setAuthScheme(5);
            session.config("AllowNTLMFallback=True");
            session.config("PreAuthenticate=True");
            session.config("RetryErrorCodes=415");
            session.config("AutoSetKerberosProps=true");
            String realm = conn.getProperty("kerberosrealm");
            // Realm and KDC are sent only when the matching property is non-empty.
            if (!StringUtil.isEmpty(realm)) {
                session.config("KerberosRealm=" + realm);
            }
            String kdc = conn.getProperty("kerberoskdc");
            if (!StringUtil.isEmpty(kdc)) {
                session.config("KerberosKDC=" + kdc);
            }
        }
        else if (authScheme.equals("forms")) {
            session.config("FormBasedAuth=True");
        }
        String edition = conn.getProperty("edition");
        boolean useSso = StringUtil.toBoolean(conn.getProperty("usesso"), false);
        // Runs after the scheme mapping, so an online edition always replaces the chosen scheme
        // with 7; the SSO settings are added only in the online case.
        if (!StringUtil.isEmpty(edition) && (edition.equalsIgnoreCase("sharepointonline") || edition.equalsIgnoreCase("online"))) {
            if (useSso) {
                session.config("SPOnlineSSO=true");
                session.config("FollowRedirects=1");
            }
            session.setAuthScheme(7);
        }
        String applyCookies = conn.getProperty("cookies");
        if (!StringUtil.isEmpty(applyCookies)) {
            if (applyCookies.equals("*")) {
                applyCookies = normalizeUrl(conn.getProperty("siteurl"));
            }

            // Cookies go to httpcookies only for on-premise with SSO; any other combination sends
            // them as SPOnlineSecurityCookies.
            if (StringUtil.equalsIgnoreCase(edition, "sharepointonpremise") && useSso) {
                session.config("httpcookies=" + applyCookies);
            } else {
                session.config("SPOnlineSecurityCookies=" + applyCookies);
            }
        }
        // Each indexed internalconfig value is passed to session.config unchanged, in index order,
        // after all other settings.
        if (conn.getPropertyCount("internalconfig") > 0) {
            int configCount = conn.getPropertyCount("internalconfig");
            for (int i=0; i<configCount; i++) {
              session.config(conn.getIndexedProperty("internalconfig", i));
            }
        }
    }

    public static void logError(Connection2 conn, Exception ex) {
        // errors are only written when a log file is configured; logging failures are ignored
        try {
            if (!StringUtil.isEmpty(conn.getProperty("logfile"))) {
                String connectionId = conn.getProperty("ConnectionId");
                ConnectionBase fx = (ConnectionBase)conn.getAttribute("connection");
                LogWriter log = fx.getLogWriter();
                // The provider label is the connection log category, a space, and the
                // ConnectionId; the message is written at level 3.
                String provider = LogCategory.CONNECTION + " " + connectionId;
                log.write(3, provider, "\r\nError returned:" + StringUtil.getMessage(ex));
            }
        }
        catch (Exception lx) {}
    }
    private static String normalizeUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }
        else {
            return "";
        }
    }

    /**
     * Adds a slash only when siteUrl lacks a trailing one, so site/ plus sub and site plus sub
     * both give site/sub; an empty subsite returns siteUrl unchanged.
     */
    private static String appendPath(String siteUrl, String subsite) {
        if (!StringUtil.isEmpty(subsite)) {
            siteUrl += siteUrl.endsWith("/") ?  subsite : "/" + subsite;
        }
        return siteUrl;
    }

    /**
     * The error names the missing input and is raised under the provider label SpsOpsV2.
     */
    public static void requireInput(String name, Connection2 conn) throws ProviderException {
        if (StringUtil.isEmpty(conn.getProperty(name))) {
            throw new ProviderException("SpsOpsV2", "The input, '" + name + "' must be specified.");
        }
    }

    /**
     * A null property and an empty one both fall back to defValue.
     */
    public static String getInputOrDefault(String name, Connection2 conn, String defValue) throws ProviderException {
        String result = conn.getProperty(name);
        if (StringUtil.isEmpty(result)) {
            result = defValue;
        }
        return result;
    }
}
