/*
 * Tests authentication modules on proxy requests, each bound to a fresh session, with login form
 * parameters and optional headers. One user with the password "enigma" is persisted once before
 * all tests. The default "rdbms" module accepts the right form and refuses wrong or missing
 * credentials. The "webserver" and "ldap" types fail in getModule with the licence message, so
 * those modules are built and configured directly. Separately, a test connector registered at run
 * time answers every login with a password-change demand, and the login must then leave the
 * session unauthenticated.
 */
package blackboard.platform.security.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.extension.impl.ExtensionImplTemplate;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.extension.service.impl.ExtensionRegistryExtender;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.PasswordChangeRequiredException;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.extension.AbstractIntegrationExtension;
import blackboard.platform.integration.extension.as.ASAuthenticationProvider;
import blackboard.platform.integration.provider.IntegrationProvider;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.platform.integration.service.UserIntegrationManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.test.TestPlatform;
import blackboard.util.Base64Codec;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Authentication modules of config/authentication.properties: the default module checks the login
 * form against the users table; the others are closed without the licence; the web server module
 * maps the identity the web server asserts to a user, and the directory module, with no
 * directory server to reach, refuses the login.
 */
class AuthModuleJobsTest
{
  /**
   * Shared by all tests; created once before any of them runs.
   */
  private static User user;

  /**
   * HttpAuthConfig must be initialised here, before any module is fetched or configured. The
   * stored password is the platform hash of "enigma", so the login form sends the plain text.
   */
  @BeforeAll
  static void start() throws Exception
  {
    TestPlatform.start();
    HttpAuthConfig.init(ConfigurationServiceFactory.getInstance());
    user = new User();
    user.setUserName("auth" + System.nanoTime());
    user.setGivenName("Alan");
    user.setFamilyName("Turing");
    user.setPassword(SecurityUtil.getHashValue("enigma"));
    UserDbPersister.Default.getInstance().persist(user);
  }

  /** A request of a new session with the given headers and login form parameters. */
  private static HttpServletRequest request(Map<String, String> headers, String userName, String password)
  {
    Map<String, Object> attributes = new HashMap<String, Object>();
    Map<String, String> params = new HashMap<String, String>();
    // Form parameters are added only when a user name is given; a null name makes a request with
    // no login form.
    if (userName != null)
    {
      params.put(BaseAuthenticationModule.USER_ID_PARAM, userName);
      // The password parameter is sent Base64-encoded in ISO-8859-1.
      params.put(BaseAuthenticationModule.PASSWORD_PARAM, Base64Codec.encode(password, "ISO-8859-1"));
    }
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
          switch (m.getName())
          {
            case "getAttribute": return attributes.get(args[0]);
            case "setAttribute": attributes.put((String) args[0], args[1]); return null;
            case "getParameter": return params.get(args[0]);
            case "getHeader": return headers.get(args[0]);
            case "getServerName": return "localhost";
            // The dispatcher is a proxy whose methods all do nothing and return null, so a forward
            // or include has no effect.
            case "getRequestDispatcher": return Proxy.newProxyInstance(RequestDispatcher.class.getClassLoader(),
                                                                       new Class<?>[] { RequestDispatcher.class }, (p, dm, da) -> null);
            default: return null;
          }
        });
    // Each request is bound to a newly created session.
    BbSessionManagerServiceExFactory.getInstance().setSession(req, BbSessionManagerServiceExFactory.getInstance().createSession());
    return req;
  }

  @Test
  void theDefaultModuleChecksTheLoginFormAndTheOthersNeedTheLicence() throws Exception
  {
    HttpAuthModule rdbms = HttpAuthConfig.getModule("rdbms");
    // Right password: the module returns the user name. A case change in the password gives
    // InvalidCredentialsException; no form at all gives BbCredentialsNotFoundException.
    assertEquals(user.getUserName(), rdbms.doAuthenticate(request(new HashMap<String, String>(), user.getUserName(), "enigma"), null));
    assertThrows(InvalidCredentialsException.class,
                 () -> rdbms.doAuthenticate(request(new HashMap<String, String>(), user.getUserName(), "Enigma"), null));
    assertThrows(BbCredentialsNotFoundException.class,
                 () -> rdbms.doAuthenticate(request(new HashMap<String, String>(), null, null), null));

    for (String type : new String[] { "webserver", "ldap" })
    {
      // Both types fail in getModule with the licence-violation message from the security bundle.
      RuntimeException closed = assertThrows(RuntimeException.class, () -> HttpAuthConfig.getModule(type));
      assertEquals(SecurityUtil.getBundle().getString("auth.mgr.config.license.violation"), closed.getMessage());
    }
  }

  @Test
  void theWebServerModuleMapsAnAssertedIdentityToAUser() throws Exception
  {
    // Built directly rather than through getModule, which refuses this type; configure then init
    // prepares it.
    ExternalAuthModule module = new ExternalAuthModule();
    HttpAuthConfig.configure(module);
    module.init(ConfigurationServiceFactory.getInstance());
    Map<String, String> asserted = new HashMap<String, String>();
    // The asserted identity is the user name with an "ext-" prefix, so it matches no user name as
    // it stands.
    asserted.put(ExternalAuthModule.REMOTE_USER_KEY, "ext-" + user.getUserName());

    // Unknown identity: no user until someone logs in with it once.
    assertNull(module.doAuthenticate(request(asserted, null, null), null));
    // With the identity asserted, a wrong form password is refused; the right one returns the user
    // name and, per the next assertion, leaves the identity mapped.
    assertThrows(InvalidCredentialsException.class,
                 () -> module.doAuthenticate(request(asserted, user.getUserName(), "wrong"), null));
    assertEquals(user.getUserName(), module.doAuthenticate(request(asserted, user.getUserName(), "enigma"), null));
    // From then on the asserted identity alone is the user.
    assertEquals(user.getUserName(), module.doAuthenticate(request(asserted, null, null), null));
    // With no asserted identity header at all, the module throws BbSecurityException.
    assertThrows(BbSecurityException.class,
                 () -> module.doAuthenticate(request(new HashMap<String, String>(), null, null), null));
  }

  @Test
  void theDirectoryModuleWithNoServerToReachRefusesTheLogin() throws Exception
  {
    // Built and configured directly, as getModule refuses this type; no directory server is
    // reachable, so the login fails.
    LDAPAuthModule module = new LDAPAuthModule();
    HttpAuthConfig.configure(module);
    module.init(ConfigurationServiceFactory.getInstance());
    BbSecurityException e = assertThrows(BbSecurityException.class,
        () -> module.doAuthenticate(request(new HashMap<String, String>(), user.getUserName(), "enigma"), null));
    // The refusal carries the general directory error message of the security bundle.
    assertEquals(SecurityUtil.getBundle().getString("auth.impl.ldap.exception.general"), e.getMessage());
  }

  /** A connector of type T46A whose system asks every user to change their password. */
  public static class ExpiringConnector extends AbstractIntegrationExtension
  {
    /**
     * T46A is the connector type given to the integration persisted in the last test.
     */
    public Set<String> getConnectorTypes() { return Collections.singleton("T46A"); }
    public Version getVersion() { return Version.Version1; }
    public String getProviderId(IntegrationProvider.ProviderType type)
    {
      // The Authentication provider id points at the extension registered as "t46aAuthentication";
      // other provider types fall back to the superclass.
      return type == IntegrationProvider.ProviderType.Authentication ? "t46aAuthentication" : super.getProviderId(type);
    }
  }

  public static class ExpiringAuthentication extends ASAuthenticationProvider
  {
    public boolean login(Id userId, String password) throws PasswordChangeRequiredException
    {
      // Login always throws, so every login through this provider demands a password change.
      throw new PasswordChangeRequiredException("expired");
    }
  }

  /**
   * A login that the user's other system answers with a password change, where no page for the
   * change can be had (the connector has no navigation), binds no session and shows the login page.
   */
  @Test
  void anIntegrationLoginNeedingAPasswordChangeWithNoPageForItBindsNoSession() throws Exception
  {
    // The registry is cast to its extender so both extensions can be added at run time under the
    // integration module's extension points.
    ExtensionRegistryExtender reg = (ExtensionRegistryExtender) ExtensionRegistryFactory.getInstance();
    String m = "blackboard.platform.integration";
    reg.addExtension(new ExtensionImplTemplate(m, "t46aConnector", ExpiringConnector.class.getName(), m + ".integrationExtension", true, false));
    reg.addExtension(new ExtensionImplTemplate(m, "t46aAuthentication", ExpiringAuthentication.class.getName(), m + ".authenticationProvider", true, false));
    String s = Long.toString(System.nanoTime());
    LmsIntegration lms = new LmsIntegration();
    lms.setShortName("t46a" + s);
    lms.setConnectorType("T46A");
    lms.setInstitutionGlcid("gl46a" + s);
    lms.setIntegrationActive(true);
    // The integration needs a data source, created here with a unique name.
    lms.setDataSourceId(DataSourceManagerFactory.getInstance().createDataSource("t46a" + s, "Remote system"));
    LmsIntegrationDbPersister.Default.getInstance().persist(lms);
    User remote = new User();
    remote.setUserName("t46a_" + s);
    remote.setGivenName("Remote");
    remote.setFamilyName("User");
    UserDbPersister.Default.getInstance().persist(remote);
    // The link ties the remote user to the integration, which routes that user's login to the
    // connector.
    UserLmsIntegration link = new UserLmsIntegration();
    link.setUserId(remote.getId());
    link.setLmsIntegrationId(lms.getId());
    link.setSourcedidSource("src");
    link.setSourcedidId("usr46a" + s);
    UserIntegrationManagerFactory.getInstance().saveUserIntegration(link);

    IntegrationAuthenticationModule module = new IntegrationAuthenticationModule();
    HttpAuthConfig.configure(module);
    module.init(ConfigurationServiceFactory.getInstance());
    // The password does not matter: the provider throws before checking it.
    HttpServletRequest req = request(new HashMap<String, String>(), remote.getUserName(), "secret");
    // doAuthenticate fails; requestAuthenticate is then run with a response whose methods do
    // nothing.
    assertThrows(BbAuthenticationFailedException.class, () -> module.doAuthenticate(req, null));
    HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
        new Class<?>[] { HttpServletResponse.class }, (proxy, rm, ra) -> null);
    module.requestAuthenticate(req, resp);
    BbSession session = BbSessionManagerServiceExFactory.getInstance().getSession(req);
    // The session is loaded again by its MD5 id to read its stored state, which must not be
    // authenticated.
    assertFalse(BbSessionManagerServiceExFactory.getInstance().loadSession(session.getBbSessionIdMd5(), false).isAuthenticated());
  }
}
