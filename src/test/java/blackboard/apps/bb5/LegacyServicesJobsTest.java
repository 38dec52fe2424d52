/*
 * Two tests run in-process against TestPlatform; the two others start a second JVM running a
 * nested main class and check its exit code and printed lines. The request and response helpers
 * are dynamic proxies that fake a session cookie, request attributes and the cookie a manager
 * sends back.
 */
package blackboard.apps.bb5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.apps.bb5.db.Bb5JdbcService;
import blackboard.apps.bb5.persistence.Bb5PersistenceService;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.BbServiceManager;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.db.JdbcService;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.test.TestPlatform;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * The legacy services: the JDBC service the installation is configured with, the legacy
 * persistence service, and the legacy session manager reading the sessions of the platform and
 * making guest sessions, whose global objects are kept with either session service.
 */
class LegacyServicesJobsTest
{
  @Test
  void jdbcServiceOpensTheInstallationDatabase() throws Exception
  {
    // The lookup must yield the legacy JDBC implementation, and the row release_number = 1.0.0
    // shows the connection reaches the installation schema.
    TestPlatform.start();
    JdbcService jdbc = (JdbcService) BbServiceManager.lookupService(JdbcService.class);
    assertTrue(jdbc instanceof Bb5JdbcService);
    ConnectionManager cm = jdbc.getDefaultDatabase().getConnectionManager();
    Connection con = cm.getConnection();
    try (PreparedStatement ps = con.prepareStatement("select registry_value from system_registry where registry_key = ?"))
    {
      ps.setString(1, "release_number");
      ResultSet rs = ps.executeQuery();
      assertTrue(rs.next());
      assertEquals("1.0.0", rs.getString(1));
    }
    finally
    {
      // The connection is handed back to its manager even when an assertion fails.
      cm.releaseConnection(con);
    }
  }

  /**
   * Run in a JVM of its own: the legacy persistence service adds the bindings to the persistence
   * configuration of the whole process again.
   */
  public static class LegacyPersistenceCheck
  {
    public static void main(String[] args) throws Exception
    {
      TestPlatform.start();
      String cid = "T8L" + System.nanoTime();
      Course c = new Course();
      c.setCourseId(cid);
      c.setTitle("Legacy " + cid);
      // The platform persister stores the course before the legacy service exists, so the load
      // below reads that data through the legacy bindings.
      CourseDbPersister.Default.getInstance().persist(c);

      Bb5PersistenceService ps = new Bb5PersistenceService();
      ps.serviceInit(ConfigurationServiceFactory.getInstance());
      CourseDbLoader loader = (CourseDbLoader) ps.getDbPersistenceManager().getLoader(CourseDbLoader.TYPE);
      // Printed rather than asserted: the parent test sees only this JVM's output and exit code.
      System.out.println("loaded: " + loader.loadByCourseId(cid).getTitle().equals("Legacy " + cid));
      System.exit(0);
    }
  }

  @Test
  void legacyPersistenceServiceLoadsThroughTheBindings() throws Exception
  {
    // Same java binary and classpath as this test; merging stderr puts any stack trace into the
    // assertion message.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), LegacyPersistenceCheck.class.getName()).redirectErrorStream(true).start();
    // Output is read to the end before waitFor, so the child cannot block on a full pipe.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, p.waitFor(), out);
    assertTrue(out.contains("loaded: true"), out);
  }

  /**
   * getCookies always returns one session_id cookie of "@@" plus the md5, attributes live in a
   * per-request map, and every other method returns null; request("") thus carries a cookie with
   * no session id.
   */
  private static HttpServletRequest request(String md5)
  {
    Map<String, Object> attrs = new HashMap<>();
    return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
          switch (m.getName())
          {
            case "getCookies": return new Cookie[] { new Cookie("session_id", "@@" + md5) };
            case "getAttribute": return attrs.get(a[0]);
            case "setAttribute": attrs.put((String) a[0], a[1]); return null;
            default: return null;
          }
        });
  }

  /**
   * addCookie stores its cookie in sent[0], so the caller can read the cookie a manager sends;
   * only the last one added is kept.
   */
  private static HttpServletResponse response(Cookie[] sent)
  {
    return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
        new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> "addCookie".equals(m.getName()) ? sent[0] = (Cookie) a[0] : null);
  }

  /**
   * Run in a JVM of its own, with the legacy session service selected in place of the platform's:
   * a legacy session keeps its global objects itself.
   */
  public static class LegacySessionCheck
  {
    public static void main(String[] args) throws Exception
    {
      // the platform's timer threads would keep a failed check's JVM alive
      Thread.setDefaultUncaughtExceptionHandler((t, e) -> { e.printStackTrace(); System.exit(1); });
      Properties config = new Properties();
      config.setProperty("blackboard.service.impl.session", "blackboard.apps.bb5.session.Bb5SessionManagerService");
      // Services are initialised with the overriding config before the platform starts, so the
      // factory below returns the legacy manager.
      BbServiceManager.init(TestPlatform.SERVICES, config, true);
      TestPlatform.start();
      BbSessionManagerService mgr = BbSessionManagerServiceFactory.getInstance();
      Cookie[] sent = new Cookie[1];
      BbSession guest = mgr.safeGetSession(request(""), response(sent));
      // Drops the two-character "@@" prefix, e.g. "@@abc" gives "abc".
      String md5 = sent[0].getValue().substring(2);
      System.out.println("guest: " + md5.equals(guest.getBbSessionIdMd5()));
      // Set through one getSession and read through another, so the object must stay with the
      // session, not with the returned instance.
      mgr.getSession(request(md5)).setGlobalObject("t8obj", "kept");
      BbSession s = mgr.getSession(request(md5));
      Object kept = s.getGlobalObject("t8obj");
      s.removeGlobalObject("t8obj");
      System.out.println("objects: " + kept + " " + s.getGlobalObject("t8obj"));
      System.exit(0);
    }
  }

  @Test
  void legacySessionServiceKeepsGlobalObjects() throws Exception
  {
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), LegacySessionCheck.class.getName()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, p.waitFor(), out);
    assertTrue(out.contains("guest: true"), out);
    assertTrue(out.contains("objects: kept null"), out);
  }

  @Test
  void legacySessionManagerReadsThePlatformSessions() throws Exception
  {
    TestPlatform.start();
    String n = "t8s" + System.nanoTime();
    User u = new User();
    u.setUserName(n);
    u.setGivenName("Given");
    u.setFamilyName("Family");
    UserDbPersister.Default.getInstance().persist(u);
    BbSessionManagerServiceEx mgr = BbSessionManagerServiceExFactory.getInstance();
    BbSession s = mgr.createSession();
    // The platform manager authenticates the session; the legacy manager then finds it only by the
    // md5 in the cookie.
    mgr.authenticateSession(u, s);

    // the legacy manager is selected by its class name in a service configuration
    BbSessionManagerService legacy = (BbSessionManagerService) Class
        .forName("blackboard.apps.bb5.session.Bb5SessionManagerService").getDeclaredConstructor().newInstance();
    legacy.serviceInit(ConfigurationServiceFactory.getInstance());

    BbSession b5 = legacy.getSession(request(s.getBbSessionIdMd5()));
    assertTrue(b5.isAuthenticated());
    assertEquals(n, b5.getUserName());
    assertEquals(u.getId(), b5.getUserId());
    assertEquals(s.getBbSessionKey(), b5.getBbSessionKey());
    assertEquals(s.getBbSecureSessionIdMd5(), b5.getBbSecureSessionIdMd5());
    // ${user_id} becomes the user name; {all}, without a dollar sign, is left as it is.
    assertEquals("/x?u=" + n + "&f={all}", b5.encodeNavigationItemURL(null, "/x?u=${user_id}&f={all}"));
    b5.setGlobalKey("t8key", "legacy " + n);
    // Read back from a fresh platform load, so the key was stored, not just held in b5.
    assertEquals("legacy " + n, mgr.loadSession(s.getBbSessionIdMd5(), false).getGlobalKey("t8key"));
    b5.removeGlobalKey("t8key");
    assertEquals(null, s.getGlobalKey("t8key"));
    // with the platform's session service, the objects of a legacy session are the platform session's
    b5.setGlobalObject("t8obj", n);
    assertEquals(n, s.getGlobalObject("t8obj"));
    b5.removeGlobalObject("t8obj");
    assertEquals(null, s.getGlobalObject("t8obj"));
    assertTrue(b5.getSessionDirectory().isDirectory());

    // an unknown session is answered with the anonymous session
    BbSession anon = legacy.getSession(request("nosuchsession" + n));
    assertFalse(anon.isAuthenticated());
    assertEquals(null, anon.getGlobalKey("t8key"));
    mgr.removeSession(s);

    // a request without a session gets a new session of the guest user, in the cookie it is sent
    Cookie[] sent = new Cookie[1];
    legacy.safeGetSession(request(""), response(sent));
    // The sent cookie, minus "@@", is the new session's md5, which resolves to a session of the
    // guest user.
    assertEquals("guest", legacy.getSession(request(sent[0].getValue().substring(2))).getUserName());
  }
}
