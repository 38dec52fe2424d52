/*
 * Each test starts the test platform, stores users whose password column already holds a hashed
 * form of a known phrase, and drives the authentication and session managers with servlet requests
 * and responses built as dynamic proxies. A validation summary feeds the session attach step. Its
 * outcome is read back through a fresh session load and, asynchronously, through a polled log
 * search. The last test feeds session hashes to the collaboration session check, which is expected
 * to send a cookie on the first request and accept the follow-up request that carries it.
 */
package blackboard.platform.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.collab.util.SessionAuthUtil;
import blackboard.data.user.User;
import blackboard.persist.SearchOperator;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.test.TestPlatform;
import blackboard.util.SSHACodec;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * Logging in with a username and password: the authentication manager asks the enabled
 * username/password providers, and the default provider checks the password against the stored
 * form through the registered password validation algorithms. A login is written to the
 * authentication log.
 */
class LoginJobsTest
{
  /** A login request to localhost. */
  private static HttpServletRequest request()
  {
    // Builds the request as a dynamic proxy so no servlet container is needed; only the server
    // name and remote address are answered, and every other call gets null, so the code under test
    // sees no parameters, headers or cookies.
    return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
          switch (m.getName())
          {
            case "getServerName": return "localhost";
            // This remote address is the value the log entry check later expects as the entry's IP
            // address.
            case "getRemoteAddr": return "127.0.0.1";
            default: return null;
          }
        });
  }

  /**
   * Persists a new user whose password column holds the given string unchanged, so callers pass an
   * already hashed form; the nanosecond suffix keeps names apart across tests sharing one
   * database, e.g. login followed by a digit string such as 81234567.
   */
  private static User user(String password) throws Exception
  {
    User user = new User();
    user.setUserName("login" + System.nanoTime());
    user.setGivenName("Grace");
    user.setFamilyName("Hopper");
    user.setPassword(password);
    UserDbPersister.Default.getInstance().persist(user);
    return user;
  }

  @Test
  void theRightPasswordLogsInAndAWrongOneIsRefused() throws Exception
  {
    TestPlatform.start();
    AuthenticationManager mgr = AuthenticationManager.Factory.getInstance();
    // Both users share the same plain phrase but store it in different forms, one from
    // SecurityUtil's hash and one salted SSHA encoding, so success for both shows that validation
    // accepts either stored form.
    User md5 = user(SecurityUtil.getHashValue("open sesame"));
    User ssha = user(SSHACodec.encode("open sesame"));

    // The summary carries both the status and the matched user; the id comparison confirms the
    // user was found by name and not merely accepted.
    ValidationSummary ok = mgr.validateUser(md5.getUserName(), "open sesame", request());
    assertEquals(ValidationStatus.Success, ok.getStatus());
    assertEquals(md5.getId(), ok.getUser().getId());
    assertEquals(ValidationStatus.Success, mgr.validateUser(ssha.getUserName(), "open sesame", request()).getStatus());

    // Changing the password by one trailing character must be refused with UserDenied, and the
    // summary then holds no user, so nothing can be attached to a session from it.
    ValidationSummary wrong = mgr.validateUser(md5.getUserName(), "open sesame!", request());
    assertEquals(ValidationStatus.UserDenied, wrong.getStatus());
    assertNull(wrong.getUser());
    // Only the capital O differs from the stored phrase, so the SSHA form is also compared
    // case-sensitively.
    assertEquals(ValidationStatus.UserDenied, mgr.validateUser(ssha.getUserName(), "Open sesame", request()).getStatus());
    // Appending a character to a real name gives a name with no row, which is reported as
    // UserNotFound rather than UserDenied.
    assertEquals(ValidationStatus.UserNotFound, mgr.validateUser(md5.getUserName() + "x", "open sesame", request()).getStatus());
    // the built-in administrator has no password to log in with
    assertNotEquals(ValidationStatus.Success, mgr.validateUser("administrator", "", request()).getStatus());
  }

  @Test
  void aValidatedUserIsAttachedToTheSession() throws Exception
  {
    TestPlatform.start();
    User user = user(SecurityUtil.getHashValue("open sesame"));
    // The attach call below needs both the matched user and the provider that accepted it, so
    // validation must run first and its summary is reused.
    ValidationSummary ok = AuthenticationManager.Factory.getInstance().validateUser(user.getUserName(), "open sesame", request());
    BbSessionManagerServiceEx sessions = BbSessionManagerServiceExFactory.getInstance();
    BbSession session = sessions.createSession();
    // A new session starts unauthenticated, so the later assertion shows that the attach call is
    // what changed it.
    assertFalse(session.isAuthenticated());

    SessionManager.Factory.getInstance().attachUserToSession(ok.getUser(), ok.getMatchingAuthenticationProvider(),
                                                              session, "login", request());
    // Reloading by the session's MD5 id hash reads the stored state rather than the in-memory
    // object, proving that the attach was persisted.
    BbSession stored = sessions.loadSession(session.getBbSessionIdMd5(), false);
    assertTrue(stored.isAuthenticated());
    assertEquals(user.getId(), stored.getUserId());
    assertEquals(user.getUserName(), stored.getUserName());
    // The provider recorded for the stored session's login must be the same one that validated the
    // password.
    assertEquals(ok.getMatchingAuthenticationProvider().getId(),
                 SessionManager.Factory.getInstance().getLoginAuthenticationProvider(stored).getId());

    // the login is written to the authentication log by the log's own thread
    AuthenticationLogManager log = AuthenticationLogManager.Factory.getInstance();
    // Polls at most 100 times with 100 ms sleeps, so the test waits up to about 10 seconds (100 ×
    // 100 ms) for the log thread; entries starts null so the first search always runs, and the
    // loop stops as soon as an entry appears.
    List<AuthenticationLogEntry> entries = null;
    for (int i = 0; i < 100 && (entries == null || entries.isEmpty()); i++)
    {
      Thread.sleep(100);
      entries = log.search(ok.getMatchingAuthenticationProvider().getId(), SearchOperator.Equals, user.getUserName(),
                           null, EventType.Login, null, null, null);
    }
    // Exactly one Login entry is expected, which holds because the nanosecond suffix makes the
    // user name unique to this test.
    assertEquals(1, entries.size());
    assertEquals("127.0.0.1", entries.get(0).getIpAddress());
    // The log message itself is passed as the failure text, so a mismatch shows what was actually
    // written.
    assertTrue(entries.get(0).getLogMessage().contains("username=" + user.getUserName()), entries.get(0).getLogMessage());
  }

  /** A request to the virtual classroom carrying the session hash as parameter, and as cookie when one is given. */
  private static HttpServletRequest collabRequest(String param, String cookie)
  {
    // Answers three methods: the bb_session_id parameter, a single session_id cookie when one is
    // given, and a fixed request URL; with a null cookie getCookies returns null rather than an
    // empty array.
    return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
          switch (m.getName())
          {
            case "getParameter": return "bb_session_id".equals(args[0]) ? param : null;
            case "getCookies": return cookie == null ? null : new Cookie[] { new Cookie("session_id", cookie) };
            case "getRequestURL": return new StringBuffer("http://localhost/webapps/collab/room");
            default: return null;
          }
        });
  }

  private static HttpServletResponse collabResponse(List<Cookie> sent)
  {
    // Records every cookie passed to addCookie in the caller's list and ignores all other response
    // calls, so the test can count the cookies sent across several checks.
    return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
        new Class<?>[] { HttpServletResponse.class }, (proxy, m, args) -> {
          if ("addCookie".equals(m.getName()))
            sent.add((Cookie) args[0]);
          return null;
        });
  }

  @Test
  void theVirtualClassroomTakesOnlyTheHashOfALoggedInSession() throws Exception
  {
    TestPlatform.start();
    BbSessionManagerServiceEx sessions = BbSessionManagerServiceExFactory.getInstance();
    BbSession guest = sessions.createSession();
    BbSession loggedIn = sessions.createSession();
    User user = user(SecurityUtil.getHashValue("open sesame"));
    ValidationSummary ok = AuthenticationManager.Factory.getInstance().validateUser(user.getUserName(), "open sesame", request());
    SessionManager.Factory.getInstance().attachUserToSession(ok.getUser(), ok.getMatchingAuthenticationProvider(),
                                                              loggedIn, "login", request());
    // The MD5 hash of the logged-in session's id is the value the virtual classroom receives as
    // its parameter.
    String hash = loggedIn.getBbSessionIdMd5();
    List<Cookie> sent = new ArrayList<Cookie>();

    // the hash of a logged-in session is put in the cookie, and the refreshed page is let in
    assertFalse(SessionAuthUtil.authenticateSession(collabRequest(hash, null), collabResponse(sent)));
    // First visit: the hash comes as a parameter with no cookie yet and is refused, but exactly
    // one cookie holding the hash is sent so the refreshed page can carry it.
    assertEquals(1, sent.size());
    assertEquals(hash, sent.get(0).getValue());
    // Second visit: the parameter and the cookie agree, and a user is attached to the session
    // behind them, so access is granted.
    assertTrue(SessionAuthUtil.authenticateSession(collabRequest(hash, hash), collabResponse(sent)));

    // a session no user has logged in to, or a hash of no session, lets no one in and sets no cookie
    String made = "0123456789abcdef0123456789abcdef";
    // A guest session has a real hash but no user, so even a matching parameter and cookie are
    // refused.
    assertFalse(SessionAuthUtil.authenticateSession(collabRequest(guest.getBbSessionIdMd5(), guest.getBbSessionIdMd5()), collabResponse(sent)));
    // A 32-character hex value that belongs to no session is refused, whether or not a cookie
    // carries it.
    assertFalse(SessionAuthUtil.authenticateSession(collabRequest(made, made), collabResponse(sent)));
    assertFalse(SessionAuthUtil.authenticateSession(collabRequest(made, null), collabResponse(sent)));
    // The count is still the one cookie from the first visit, showing that none of the refused
    // requests sent a cookie, since the same list is reused.
    assertEquals(1, sent.size());
  }
}
