package RenvaLin;

import java.net.URI;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * The first token of a GSS-API mechanism (SPNEGO, Kerberos) for an HTTP service, made with the JDK's
 * GSS: the user signs in to Kerberos (the password, or the keys of a keytab, or the ticket cache
 * when neither is given) at the KDC of the domain, and a security context is started for the
 * service principal HTTP@host of the service's URL. Each step and failure goes to appendLog; the
 * token goes to processToken, none when the sign-in or the context fails.
 */
abstract class BaseSpnegoGenerator {

  public abstract Oid getMechanism();

  public abstract Oid getNameType();

  public abstract byte[] processToken(byte[] serviceToken);

  public abstract void appendLog(String msg);

  /**
   * sso: the URL of the service; device: the host of the service principal when it differs from the
   * URL's; domain: the Kerberos realm (upper-cased); kdc: the KDC's host[:port]; usePortNumber: the
   * service principal names the URL's port too (HTTP@host:port).
   */
  public static void authenticate(BaseSpnegoGenerator generator, String sso, String device, String username, String password,
      String domain, String kdc, String keytabFile, boolean usePortNumber) {
    try {
      URI uri = URI.create(StringUtil.defaultIfEmpty(sso, ""));
      String host = StringUtil.defaultIfEmpty(device, uri.getHost());
      if (StringUtil.isEmpty(host)) {
        generator.appendLog("No service host: the URL \"" + sso + "\" names none.");
        return;
      }
      String spn = "HTTP@" + host + (usePortNumber && uri.getPort() > 0 ? ":" + uri.getPort() : "");
      String realm = StringUtil.isEmpty(domain) ? null : domain.toUpperCase();
      if (realm != null && !StringUtil.isEmpty(kdc)) {
        useKdc(realm, kdc);
      }
      String principal = StringUtil.isEmpty(username) ? null
          : username.contains("@") || realm == null ? username : username + "@" + realm;
      Subject subject = login(generator, principal, password, keytabFile);
      PrivilegedExceptionAction<byte[]> start = () -> {
        GSSManager manager = GSSManager.getInstance();
        GSSName server;
        try {
          server = manager.createName(spn, generator.getNameType());
        } catch (GSSException e) {
          server = manager.createName(spn, GSSName.NT_HOSTBASED_SERVICE);
        }
        GSSContext context = manager.createContext(server, generator.getMechanism(), null, GSSContext.DEFAULT_LIFETIME);
        try {
          context.requestMutualAuth(true);
          context.requestCredDeleg(false);
          return context.initSecContext(new byte[0], 0, 0);
        } finally {
          context.dispose();
        }
      };
      generator.appendLog("Starting a " + generator.getMechanism() + " context for " + spn + ".");
      byte[] token = subject == null ? start.run() : Subject.doAs(subject, start);
      generator.processToken(token);
    } catch (java.security.PrivilegedActionException e) {
      generator.appendLog("The security context could not be started: " + StringUtil.getMessage(e.getException()));
    } catch (Exception e) {
      StringBuilder why = new StringBuilder(StringUtil.getMessage(e));
      for (Throwable c = e.getCause(); c != null && c != c.getCause(); c = c.getCause()) {
        why.append(": ").append(StringUtil.getMessage(c));
      }
      generator.appendLog("Kerberos authentication failed: " + why);
    }
  }

  /**
   * Points the JDK's Kerberos at the KDC (host[:port]) of the realm: a krb5.conf of the realm, which
   * the sign-in loads (refreshKrb5Config), in place of the machine's.
   */
  private static synchronized void useKdc(String realm, String kdc) throws java.io.IOException {
    java.io.File conf = java.io.File.createTempFile("krb5-", ".conf");
    conf.deleteOnExit();
    java.nio.file.Files.writeString(conf.toPath(), "[libdefaults]\n  default_realm = " + realm + "\n  dns_lookup_kdc = false\n"
        + "  dns_lookup_realm = false\n[realms]\n  " + realm + " = {\n    kdc = " + kdc + "\n  }\n");
    System.clearProperty("java.security.krb5.realm");
    System.clearProperty("java.security.krb5.kdc");
    System.setProperty("java.security.krb5.conf", conf.getPath());
  }

  /** Signs in to Kerberos; null when no user is given and the JDK's default credentials are to be used. */
  private static Subject login(BaseSpnegoGenerator generator, String principal, String password, String keytab) throws Exception {
    Map<String, String> options = new HashMap<String, String>();
    options.put("refreshKrb5Config", "true");
    options.put("isInitiator", "true");
    if (principal != null) {
      options.put("principal", principal);
    }
    if (!StringUtil.isEmpty(keytab)) {
      options.put("useKeyTab", "true");
      options.put("keyTab", keytab);
      options.put("storeKey", "true");
      options.put("doNotPrompt", "true");
    } else if (StringUtil.isEmpty(password)) {
      options.put("useTicketCache", "true");
      options.put("doNotPrompt", "true");
    }
    Configuration config = new Configuration() {
      @Override
      public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
      }
    };
    LoginContext login = new LoginContext("SPNEGO", new Subject(), callbacks -> {
      for (Callback c : callbacks) {
        if (c instanceof NameCallback) {
          ((NameCallback) c).setName(principal == null ? "" : principal);
        } else if (c instanceof PasswordCallback) {
          ((PasswordCallback) c).setPassword(password == null ? new char[0] : password.toCharArray());
        }
      }
    }, config);
    generator.appendLog("Signing in to Kerberos as " + StringUtil.defaultIfEmpty(principal, "the default principal")
        + (StringUtil.isEmpty(keytab) ? "" : " with the keytab " + keytab) + ".");
    login.login();
    return login.getSubject();
  }
}
