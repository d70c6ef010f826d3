package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.BoxStub;
import stubs.CloudProxy;
import stubs.GoogleDriveStub;
import stubs.GraphStub;
import stubs.KdcStub;
import stubs.S3Stub;
import stubs.SignInStub;

/**
 * The sign-in flows against the stand-in of stubs/SignInStub (and KdcStub): each gets its token or
 * credentials as the driver's CLOUDOAUTH operation (or the part's own entry) does, the token then
 * lists a folder through the storage stand-ins, and a refused sign-in fails with the code's error.
 */
public class SignInTest {
  static final String LIST = "[a.txt, book.xlsx]";
  @TempDir
  static File dir;
  static SignInStub signIn;
  static S3Stub s3;
  static CloudProxy proxy;
  static KeyPair key;
  static String pem;

  @BeforeAll
  static void start() throws Exception {
    File reports = new File(dir, "store/reports");
    reports.mkdirs();
    TestWorkbooks.write(new File(reports, "book.xlsx"), new TestWorkbooks.Sheet("Sheet1", new Object[] { "a" }, new Object[] { 1 }));
    Files.writeString(new File(reports, "a.txt").toPath(), "x");
    File store = new File(dir, "store");
    signIn = new SignInStub(dir, "tok");
    signIn.clients.put("cid", "csecret");
    signIn.clients.put("boxid", "boxsecret");
    s3 = new S3Stub(dir, signIn.tempAccessKey, signIn.tempSecretKey);
    s3.sessionToken = signIn.sessionToken;
    BoxStub box = new BoxStub(store, "tok");
    proxy = new CloudProxy(dir).route("login.microsoftonline.com", signIn).route("accounts.google.com", signIn)
        .route("www.googleapis.com", signIn.behind("www.googleapis.com", new GoogleDriveStub(store, "tok")))
        .route("api.box.com", signIn.behind("api.box.com", box)).route("dl.boxcloud.com", box)
        .route("graph.microsoft.com", new GraphStub(store, "tok")).route("sts.us-east-1.amazonaws.com", signIn)
        .route("lakeformation.us-east-1.amazonaws.com", signIn).route("*.amazonaws.com", s3)
        .route("adfs.contoso.com", signIn).route("contoso.sharepoint.com", signIn);
    signIn.listen();
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    key = g.generateKeyPair();
    pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(key.getPrivate().getEncoded())
        + "\n-----END PRIVATE KEY-----\n";
  }

  @AfterAll
  static void stop() throws Exception {
    proxy.close();
    signIn.close();
  }

  /** Runs the driver's CLOUDOAUTH operation on a connection (through the proxy) and returns its first record. */
  static AttributeReader oauth(String properties, String operation, String... input) throws Exception {
    return run(properties + ";" + proxy.connectionProperties(), operation, input);
  }

  static AttributeReader run(String properties, String operation, String... input) throws Exception {
    ConnectionBase connection = new ConnectionBase(properties);
    connection.registerOperations(ExcelProvider.operations);
    AttributeReader in = new AttributeReader();
    in.set("operation", operation);
    for (int i = 0; i < input.length; i += 2) {
      in.set(input[i], input[i + 1]);
    }
    List<AttributeReader> out = connection.runOperation("RSSBUS.UTILADOOPS.CLOUDOAUTH", in, null);
    assertEquals(1, out.size());
    return out.get(0);
  }

  static String list(String connectionString) throws Exception {
    return new CloudStorageTest.Remote(connectionString + ";" + proxy.connectionProperties()).listFolder().toString();
  }

  static String code(String redirect) {
    return redirect.replaceAll(".*[?&]code=([^&]+).*", "$1");
  }

  @Test
  void entraCodeAndRefreshTokensReachMicrosoftGraph() throws Exception {
    String p = "URI=onedrive://reports/book.xlsx;OAuthClientId=cid;OAuthClientSecret=csecret;CallbackURL=http://localhost:33333";
    String url = oauth(p, "GetOAuthAuthorizationURL").get("URL");
    assertTrue(url.startsWith("https://login.microsoftonline.com/common/oauth2/v2.0/authorize?response_type=code&client_id=cid"), url);
    assertTrue(url.contains("scope=offline_access%20https%3A%2F%2Fgraph.microsoft.com%2Ffiles.readwrite.all"), url);
    String code = code(signIn.authorize(url));
    AttributeReader token = oauth(p + ";OAuthVerifier=" + code, "GetOAuthAccessToken");
    assertEquals("tok", token.get("OAuthAccessToken"));
    assertEquals("3600", token.get("ExpiresIn"));
    AttributeReader refreshed = oauth(p + ";OAuthRefreshToken=" + token.get("OAuthRefreshToken"), "RefreshOAuthAccessToken", "GrantType", "REFRESH");
    assertEquals(LIST, list("URI=onedrive://reports/book.xlsx;OAuthAccessToken=" + refreshed.get("OAuthAccessToken")));
    ProviderException reused = assertThrows(ProviderException.class, () -> oauth(p + ";OAuthVerifier=" + code, "GetOAuthAccessToken"));
    assertEquals("Microsoft Entra ID Authorization Failed! The authorization code is invalid or has expired.", reused.getMessage());
  }

  @Test
  void genericOAuthOperationsUseTheConnectionsEndpoints() throws Exception {
    String p = "URI=webhdfs://localhost:1/reports/book.xlsx;OAuthClientId=cid;OAuthClientSecret=csecret;CallbackURL=http://localhost:1/cb;"
        + "Scope=files;OAuthAuthorizationURL=" + signIn.getUrl() + "/oauth2/authorize;OAuthAccessTokenURL=" + signIn.getUrl() + "/oauth2/token";
    String url = run(p, "GetOAuthAuthorizationURL").get("url");
    assertTrue(url.startsWith(signIn.getUrl() + "/oauth2/authorize?response_type=code&client_id=cid&redirect_uri="), url);
    AttributeReader token = run(p + ";OAuthVerifier=" + code(signIn.authorize(url)), "GetOAuthAccessToken");
    assertEquals("tok", token.get("OAuthAccessToken"));
    assertFalse(token.get("OAuthRefreshToken").isEmpty());
    // OAuthAuthenticator.handleError: the service's error and description
    ProviderException refused = assertThrows(ProviderException.class,
        () -> run(p + ";OAuthRefreshToken=revoked", "GetOAuthAccessToken", "GrantType", "REFRESH"));
    assertEquals("invalid_grant : The refresh token is invalid or has been revoked.", refused.getMessage());
  }

  static String serviceAccount(String type) {
    return "{\"type\":\"" + type + "\",\"client_email\":\"svc@proj.iam.gserviceaccount.com\",\"private_key\":\""
        + pem.replace("\n", "\\n") + "\"}";
  }

  @Test
  void googleServiceAccountJwtAndPkceCodeReachDrive() throws Exception {
    signIn.jwtKeys.put("svc@proj.iam.gserviceaccount.com", key.getPublic());
    File json = new File(dir, "sa.json");
    Files.writeString(json.toPath(), serviceAccount("service_account"));
    String jwt = "URI=gdrive://reports/book.xlsx;AuthScheme=OAuthJWT;OAuthJWTCertType=GOOGLEJSON;OAuthJWTCert=" + json;
    AttributeReader token = oauth(jwt, "GetOAuthAccessToken");
    assertEquals("tok", token.get("OAuthAccessToken"));
    assertEquals(LIST, list("URI=gdrive://reports/book.xlsx;OAuthAccessToken=" + token.get("OAuthAccessToken")));
    // from the driver's start: the token is got as the connection opens, and the query reads the book through Drive
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:excel:" + jwt + ";InitiateOAuth=GETANDREFRESH;"
        + proxy.connectionProperties()); java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT a FROM Sheet1")) {
      assertTrue(rs.next());
      assertEquals(1, rs.getInt(1));
    }

    Files.writeString(json.toPath(), serviceAccount("authorized_user"));
    assertEquals("Expected JWT key to be for a service account. Got a authorized_user key instead.",
        assertThrows(ProviderException.class, () -> oauth(jwt, "GetOAuthAccessToken")).getMessage());
    Files.writeString(json.toPath(), serviceAccount("service_account"));
    signIn.jwtKeys.put("svc@proj.iam.gserviceaccount.com", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic());
    assertTrue(assertThrows(ProviderException.class, () -> oauth(jwt, "GetOAuthAccessToken")).getMessage().endsWith("Invalid JWT Signature."));

    String pkce = "URI=gdrive://reports/book.xlsx;AuthScheme=OAuthPKCE;OAuthClientId=cid;OAuthClientSecret=csecret;CallbackURL=http://localhost:33333";
    AttributeReader auth = oauth(pkce, "GetOAuthAuthorizationURL");
    assertTrue(auth.get("url").startsWith("https://accounts.google.com/o/oauth2/auth?response_type=code&client_id=cid"));
    assertTrue(auth.get("url").contains("code_challenge_method=S256") && auth.get("url").contains("access_type=offline"));
    String code = code(signIn.authorize(auth.get("url")));
    assertEquals("A PKCEVerifier is required when calling the GetOAuthAccessToken procedure with the OAuthPKCE AuthScheme.",
        assertThrows(ProviderException.class, () -> oauth(pkce + ";OAuthVerifier=" + code, "GetOAuthAccessToken")).getMessage());
    assertEquals("tok", oauth(pkce + ";OAuthVerifier=" + code, "GetOAuthAccessToken", "PKCEVerifier", auth.get("pkceverifier"))
        .get("OAuthAccessToken"));
    assertEquals("The operation GetOAuthAuthorizationURL expects one of the following as a value for the attribute 'access_type'. "
        + "The eligible values are: ONLINE,OFFLINE", assertThrows(ProviderException.class,
        () -> oauth(pkce, "GetOAuthAuthorizationURL", "access_type", "always")).getMessage());
  }

  @Test
  void boxJwtAppReachesBox() throws Exception {
    signIn.jwtKeys.put("boxid", key.getPublic());
    signIn.jwtKeyId = "kid1";
    File config = new File(dir, "box.json");
    Files.writeString(config.toPath(), "{\"boxAppSettings\":{\"clientID\":\"boxid\",\"clientSecret\":\"boxsecret\",\"appAuth\":{"
        + "\"publicKeyID\":\"kid1\",\"privateKey\":\"" + pem.replace("\n", "\\n") + "\",\"passphrase\":\"\"}},\"enterpriseID\":\"42\"}");
    String p = "URI=box://reports/book.xlsx;AuthScheme=OAuthJWT;OAuthJWTCertType=JSONFILE;OAuthJWTSubjectType=enterprise;OAuthJWTCert=" + config;
    AttributeReader token = oauth(p, "GetOAuthAccessToken");
    assertEquals("tok", token.get("OAuthAccessToken"));
    assertEquals(LIST, list("URI=box://reports/book.xlsx;OAuthAccessToken=" + token.get("OAuthAccessToken")));
    String app = "URI=box://reports/book.xlsx;OAuthClientId=boxid;OAuthClientSecret=boxsecret;CallbackURL=http://localhost:33333";
    String url = oauth(app, "GetOAuthAuthorizationURL").get("URL");
    assertTrue(url.startsWith("https://account.box.com/api/oauth2/authorize?response_type=code&client_id=boxid"), url);
    assertEquals("tok", oauth(app + ";OAuthVerifier=" + code(signIn.authorize(url)), "GetOAuthAccessToken").get("OAuthAccessToken"));
    signIn.jwtKeyId = "other";
    assertTrue(assertThrows(ProviderException.class, () -> oauth(p, "GetOAuthAccessToken")).getMessage()
        .endsWith("The public key id (kid) is not known."));
    signIn.jwtKeyId = "kid1";
  }

  @Test
  void awsRoleCredentialsSignTheBucketsRequests() throws Exception {
    String role = "URI=s3://store/reports/book.xlsx;Region=us-east-1;AuthScheme=AwsIAMRoles;AWSRoleARN=" + signIn.roleArn;
    assertEquals(LIST, list(role + ";AccessKey=" + signIn.awsAccessKey + ";SecretKey=" + signIn.awsSecretKey));
    assertTrue(signIn.requests.stream().anyMatch(r -> r.startsWith("GET /?Action=AssumeRole&DurationSeconds=3600")));
    assertEquals("HTTP protocol error. 403 Forbidden", assertThrows(ProviderException.class,
        () -> list(role + ";AccessKey=" + signIn.awsAccessKey + ";SecretKey=wrong")).getMessage());

    ConnectionBase connection = new ConnectionBase(proxy.connectionProperties());
    AttributeReader saml = new AttributeReader();
    StringUtil.copyProperties(connection, saml, false);
    saml.set("Region", "NORTHERNVIRGINIA");
    saml.set("RoleARN", signIn.roleArn);
    saml.set("PrincipalARN", signIn.principalArn);
    saml.set("SamlAssertion", signIn.samlAssertion);
    for (AwsCredentialProvider provider : new AwsCredentialProvider[] { new AssumeRoleProvider(), new LakeFormationCredentialProvider() }) {
      provider.process(connection, saml);
      assertEquals(LIST, list("URI=s3://store/reports/book.xlsx;Region=us-east-1;AccessKey=" + provider.getAccessKeyId()
          + ";SecretKey=" + provider.getSecretAccessKey() + ";SessionToken=" + provider.getSessionToken()));
      assertTrue(CalendarDate.parse(provider.getExpiration()).secondsRemaining() > 3000, provider.getExpiration());
    }
    saml.set("SamlAssertion", "forged");
    assertEquals("HTTP protocol error. 400 Bad Request",
        assertThrows(ProviderException.class, () -> new AssumeRoleProvider().process(connection, saml)).getMessage());
  }

  /** Runs the SharePoint sign-in operation (SharePointConnector) and returns the record it pushes: cookie, expires (minutes). */
  static AttributeReader sharePoint(String... input) throws Exception {
    AttributeReader in = new AttributeReader();
    StringUtil.copyProperties(new ConnectionBase(proxy.connectionProperties()), in, false);
    in.set("user", signIn.user);
    in.set("password", signIn.password);
    in.set("siteurl", "https://contoso.sharepoint.com/sites/team");
    for (int i = 0; i < input.length; i += 2) {
      in.set(input[i], input[i + 1]);
    }
    Connection2 context = new Connection2();
    context.setAttribute("connection", new ConnectionBase(proxy.connectionProperties()));
    AttributeReader[] out = new AttributeReader[1];
    context.execute(new SharePointConnector(), in, record -> out[0] = new AttributeReader(record, false));
    return out[0];
  }

  @Test
  void sharePointSignInsGiveTheSitesCookies() throws Exception {
    String adfs = "https://adfs.contoso.com/adfs/services/trust/2005/usernamemixed";
    // on premises: the ADFS token (FederatedAuth) posted to the site's /_trust/
    AttributeReader onPremise = sharePoint("edition", "SharePoint OnPremise", "SSOLoginUrl", adfs, "SSOProperties",
        "RelyingParty='urn:sharepoint:contoso'");
    assertTrue((";" + onPremise.get("cookie") + ";").contains(";FedAuth=" + signIn.fedAuthCookie + ";"), onPremise.get("cookie"));
    assertTrue(Integer.parseInt(onPremise.get("expires")) >= 58, onPremise.get("expires"));
    assertEquals("ID3242: The security token could not be authenticated or authorized.", assertThrows(ProviderException.class,
        () -> sharePoint("edition", "SharePoint OnPremise", "SSOLoginUrl", adfs, "SSOProperties", "RelyingParty=urn:x", "password", "wrong"))
        .getMessage());
    // online: Microsoft's STS token, directly or for the ADFS assertion (SSO), turned into SPOIDCRL (SamlAuthConnection)
    AttributeReader online = sharePoint("edition", "SharePoint Online");
    assertEquals("SPOIDCRL=" + signIn.spoIdcrlCookie, online.get("cookie"));
    assertTrue(Integer.parseInt(online.get("expires")) >= 1430, online.get("expires"));
    assertEquals("SPOIDCRL=" + signIn.spoIdcrlCookie, sharePoint("edition", "SharePoint Online", "usesso", "true", "stsURL", adfs).get("cookie"));
    assertEquals("SharePoint Online sign-in failed at https://login.microsoftonline.com/extSTS.srf: AADSTS50126: Error validating "
        + "credentials due to invalid username or password.", assertThrows(ProviderException.class,
        () -> sharePoint("edition", "SharePoint Online", "password", "wrong")).getMessage());
    // the IDCRL exchange itself refuses a token it does not know, and needs the application
    Connection2 owner = new Connection2();
    owner.setAttribute("connection", new ConnectionBase(proxy.connectionProperties()));
    SamlAuthConnection idcrl = new SamlAuthConnection(owner, null);
    assertEquals("Application URN must be set.", assertThrows(CompressionException.class, () -> idcrl.config("SPOnlineCookie")).getMessage());
    idcrl.config("ApplicationUrn=https://contoso.sharepoint.com");
    idcrl.config("SAMLToken=<wsse:BinarySecurityToken Id=\"Compact0\">t=forged</wsse:BinarySecurityToken>");
    assertTrue(assertThrows(CompressionException.class, () -> idcrl.config("SPOnlineCookie")).getMessage().startsWith("HTTP protocol error. 401"));
    assertTrue(idcrl.config("RawRequest").contains("Authorization: BPOSIDCRL t=forged"));
  }

  @Test
  void spnegoReachesTheKdcThatRefusesTheUser() throws Exception {
    try (KdcStub kdc = new KdcStub("CONTOSO.COM")) {
      StringBuffer log = new StringBuffer();
      assertEquals("Cannot get SPNEGO/Kerberos authentication token.", assertThrows(CompressionException.class,
          () -> SpnegoTokenGenerator.generateToken("http://intranet.contoso.com/", null, "alice", "pw", "contoso.com", kdc.getAddress(), null,
              false, log)).getMessage());
      assertTrue(log.toString().contains("Signing in to Kerberos as alice@CONTOSO.COM."), log.toString());
      assertTrue(log.toString().contains("Client not found in Kerberos database (6)"), log.toString());
      assertEquals("alice CONTOSO.COM krbtgt CONTOSO.COM", kdc.requests.get(0));
      assertEquals("1.3.6.1.5.5.2", new SpnegoTokenGenerator().getMechanism().toString());
    }
  }

  @Test
  void signInRulesOfTheRequests() throws Exception {
    HttpRequestConfig basic = new HttpRequestConfig(null, null);
    new BasicAuthAdapter().apply(basic, "Aladdin", "open sesame", "tok");
    assertEquals("Basic QWxhZGRpbjpvcGVuIHNlc2FtZQ==", basic.getHeader("Authorization"));
    new BasicAuthAdapter().apply(basic, null, null, "tok");
    assertEquals("Bearer tok", basic.getHeader("Authorization"));
    // PKCE (RFC 7636): the S256 challenge is the base64url SHA-256 of the verifier; one is made when none is given
    TokenRequest pkce = new TokenRequest();
    pkce.setAuthUrl("https://example.com/auth");
    pkce.setClientId("c");
    pkce.setUsePkce(true);
    String url = pkce.getAuthorizationUrl();
    String verifier = pkce.getPkceVerifier();
    assertEquals(43, verifier.length());
    assertTrue(url.endsWith("&code_challenge=" + Base64.getUrlEncoder().withoutPadding().encodeToString(java.security.MessageDigest
        .getInstance("SHA-256").digest(verifier.getBytes("US-ASCII"))) + "&code_challenge_method=S256"), url);
    // Microsoft Graph scopes by grant and step
    Connection2 context = new Connection2();
    context.setAttribute("connection", new ConnectionBase("OAuthGrantType=CLIENT"));
    assertEquals("https://graph.microsoft.com/.default", new MicrosoftGraphSettings().buildParams(context).get("scope"));
    context.setAttribute("connection", new ConnectionBase("AuthScheme=OAuth"));
    assertEquals("https://graph.microsoft.com/files.readwrite.all", new MicrosoftGraphSettings("AdminAuthURL").buildParams(context).get("scope"));
    // AWS regions and Signature Version 4 (the example of the AWS documentation for GET ?Action=ListUsers)
    assertEquals("us-west-2.amazonaws.com", RegionNames.getDomain("OREGON"));
    assertEquals("cn-north-1.amazonaws.com.cn", RegionNames.getDomain("cn-north-1"));
    java.util.Map<String, String> headers = new java.util.TreeMap<String, String>();
    headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
    headers.put("X-Amz-Date", "20150830T123600Z");
    assertEquals("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/20150830/us-east-1/iam/aws4_request, SignedHeaders=content-type;host;x-amz-date, "
        + "Signature=5d672d79c15b13162d9279b0855cfba6789a8edb4c82c400e06b5924a6f2b5d7", AwsUtil.sign("iam", "AKIDEXAMPLE",
        "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY", CalendarDate.fromEpoch(java.time.Instant.parse("2015-08-30T12:36:00Z").getEpochSecond(), true), "us-east-1", "GET",
        "https://iam.amazonaws.com/?Action=ListUsers&Version=2010-05-08", "", headers));
  }
}
