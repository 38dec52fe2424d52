package blackboard.platform.security.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import blackboard.data.user.User;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.test.TestPlatform;
import blackboard.util.Base64Codec;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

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
  private static User user;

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
    if (userName != null)
    {
      params.put(BaseAuthenticationModule.USER_ID_PARAM, userName);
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
            default: return null;
          }
        });
    BbSessionManagerServiceExFactory.getInstance().setSession(req, BbSessionManagerServiceExFactory.getInstance().createSession());
    return req;
  }

  @Test
  void theDefaultModuleChecksTheLoginFormAndTheOthersNeedTheLicence() throws Exception
  {
    HttpAuthModule rdbms = HttpAuthConfig.getModule("rdbms");
    assertEquals(user.getUserName(), rdbms.doAuthenticate(request(new HashMap<String, String>(), user.getUserName(), "enigma"), null));
    assertThrows(InvalidCredentialsException.class,
                 () -> rdbms.doAuthenticate(request(new HashMap<String, String>(), user.getUserName(), "Enigma"), null));
    assertThrows(BbCredentialsNotFoundException.class,
                 () -> rdbms.doAuthenticate(request(new HashMap<String, String>(), null, null), null));

    for (String type : new String[] { "webserver", "ldap" })
    {
      RuntimeException closed = assertThrows(RuntimeException.class, () -> HttpAuthConfig.getModule(type));
      assertEquals(SecurityUtil.getBundle().getString("auth.mgr.config.license.violation"), closed.getMessage());
    }
  }

  @Test
  void theWebServerModuleMapsAnAssertedIdentityToAUser() throws Exception
  {
    ExternalAuthModule module = new ExternalAuthModule();
    HttpAuthConfig.configure(module);
    module.init(ConfigurationServiceFactory.getInstance());
    Map<String, String> asserted = new HashMap<String, String>();
    asserted.put(ExternalAuthModule.REMOTE_USER_KEY, "ext-" + user.getUserName());

    // Unknown identity: no user until someone logs in with it once.
    assertNull(module.doAuthenticate(request(asserted, null, null), null));
    assertThrows(InvalidCredentialsException.class,
                 () -> module.doAuthenticate(request(asserted, user.getUserName(), "wrong"), null));
    assertEquals(user.getUserName(), module.doAuthenticate(request(asserted, user.getUserName(), "enigma"), null));
    // From then on the asserted identity alone is the user.
    assertEquals(user.getUserName(), module.doAuthenticate(request(asserted, null, null), null));
    assertThrows(BbSecurityException.class,
                 () -> module.doAuthenticate(request(new HashMap<String, String>(), null, null), null));
  }

  @Test
  void theDirectoryModuleWithNoServerToReachRefusesTheLogin() throws Exception
  {
    LDAPAuthModule module = new LDAPAuthModule();
    HttpAuthConfig.configure(module);
    module.init(ConfigurationServiceFactory.getInstance());
    BbSecurityException e = assertThrows(BbSecurityException.class,
        () -> module.doAuthenticate(request(new HashMap<String, String>(), user.getUserName(), "enigma"), null));
    assertEquals(SecurityUtil.getBundle().getString("auth.impl.ldap.exception.general"), e.getMessage());
  }
}
