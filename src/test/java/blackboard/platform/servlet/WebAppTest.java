/*
 * Runs the web application end to end by starting the servlet container once per class with run.sh
 * in a child process, on a free port, and waiting for its startup line in a log file. Most tests
 * set up data straight in the shared database through TestPlatform in this JVM (tabs, users,
 * courses, sessions). They then send real HTTP requests with redirects turned off and check the
 * status, the Location header and the body. A session is carried to the server as the session
 * cookie holding the session's MD5 id. The cloud session test instead drives CloudSessionFilter in
 * process with proxy request and response objects.
 */
package blackboard.platform.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.customlogin.CustomLoginPageManager;
import blackboard.platform.customlogin.impl.CustomLoginPageManagerImpl;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.navigation.tab.TabGroupManagerFactory;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.security.NonceUtil;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.portal.data.Export;
import blackboard.portal.data.Layout;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleModuleGroup;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.ModuleDbPersister;
import blackboard.portal.persist.ModuleGroupDbLoader;
import blackboard.portal.persist.ModuleLayoutDbPersister;
import blackboard.portal.persist.ModuleModuleGroupDbPersister;
import blackboard.portal.view.FramesetUtil;
import blackboard.test.TestPlatform;
import blackboard.util.Base64Codec;

import org.apache.commons.lang.StringEscapeUtils;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web application in Tomcat 7, started as the README says (src/main/tomcat/run.sh) on the
 * installation's PostgreSQL databases: the login broker (log in, log out, the custom login page),
 * the portal's tab page (without and with a session), file upload and course files, and an unknown
 * path; and the cloud session filter on a session's first request.
 */
class WebAppTest
{
  /**
   * The container process, its merged stdout and stderr log, and its port are static, so
   * startTomcat must run before any request helper is used.
   */
  static Process _tomcat;
  static File _out;
  static int _port;

  @BeforeAll
  static void startTomcat() throws Exception
  {
    // Port 0 makes the OS pick a free port; the socket is closed at once so the container can bind
    // that port.
    try (ServerSocket s = new ServerSocket(0))
    {
      _port = s.getLocalPort();
    }
    _out = File.createTempFile("tomcat", ".log");
    // Surefire's property holds the test class path when it is set; otherwise this JVM's own class
    // path is passed to run.sh through PLATFORM_CLASSPATH.
    String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    ProcessBuilder pb = new ProcessBuilder("bash", "src/main/tomcat/run.sh", String.valueOf(_port));
    pb.environment().put("PLATFORM_CLASSPATH", cp);
    _tomcat = pb.redirectErrorStream(true).redirectOutput(_out).start();
    // The deadline is 180000 ms, that is three minutes.
    long end = System.currentTimeMillis() + 180000;
    // Polls the log every 500 ms; the loop ends once the container prints its startup line.
    while (!Files.readString(_out.toPath()).contains("Server startup in"))
    {
      // Fails, showing the whole log, if the process has exited or the deadline has passed before
      // that line appears.
      assertTrue(_tomcat.isAlive() && System.currentTimeMillis() < end, Files.readString(_out.toPath()));
      Thread.sleep(500);
    }
  }

  @AfterAll
  static void stopTomcat()
  {
    if (_tomcat != null)
    {
      _tomcat.destroy();
    }
  }

  static HttpURLConnection get(String path) throws IOException
  {
    // With redirects off, the tests see the 302 and its Location header instead of the page it
    // points to.
    HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + _port + path).openConnection();
    c.setInstanceFollowRedirects(false);
    return c;
  }

  static String body(HttpURLConnection c) throws IOException
  {
    // For statuses of 400 and above, HttpURLConnection's getInputStream throws, so the body is
    // read from the error stream instead.
    try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static HttpURLConnection get(String path, String cookie) throws IOException
  {
    HttpURLConnection c = get(path);
    c.setRequestProperty("Cookie", cookie);
    return c;
  }

  /**
   * @return the value of the last session_id cookie that the response sets
   */
  static String sessionId(HttpURLConnection c)
  {
    String id = null;
    // Header index 0 is the status line, whose key is null, so the scan starts at 1 and ends at
    // the first null key; a later matching cookie overwrites an earlier one.
    for (int i = 1; c.getHeaderFieldKey(i) != null; i++)
    {
      String h = c.getHeaderField(i);
      if ("Set-Cookie".equalsIgnoreCase(c.getHeaderFieldKey(i)) && h.startsWith(RequestSessionFilter.SESSION_COOKIE + "="))
      {
        // The value runs from the first '=' to the first ';', so the cookie is expected to carry
        // attributes after its value.
        id = h.substring(h.indexOf('=') + 1, h.indexOf(';'));
      }
    }
    return id;
  }

  static User newUser(String userName, String password) throws Exception
  {
    User user = new User();
    user.setUserName(userName);
    user.setGivenName("Given");
    user.setFamilyName("Family");
    // The password is stored hashed with SecurityUtil.getHashValue; the login test then logs in
    // with the plain text.
    user.setPassword(SecurityUtil.getHashValue(password));
    user.setPortalRoleId(PortalRoleDbLoader.Default.getInstance().loadDefault().getId());
    UserDbPersister.Default.getInstance().persist(user);
    // Returns the user as loaded back by name, the object the tests use for its id.
    return UserDbLoader.Default.getInstance().loadByUserName(userName);
  }

  @Test
  void bootstrapServletStartsTheServices() throws Exception
  {
    assertTrue(Files.readString(_out.toPath()).contains("Finished starting service framework"));
  }

  @Test
  void loginBrokerShowsTheLoginForm() throws Exception
  {
    HttpURLConnection c = get("/webapps/login/");
    String page = body(c);
    assertEquals(200, c.getResponseCode(), page);
    // The default login form is recognised by its user_id and encoded_pw field names.
    assertTrue(page.contains("name=\"user_id\"") && page.contains("name=\"encoded_pw\""), page);
  }

  @Test
  void portalTabSendsAUserWithoutSessionToTheLoginBroker() throws Exception
  {
    HttpURLConnection c = get("/webapps/portal/tab/_1_1/index.jsp");
    String page = body(c);
    assertEquals(200, c.getResponseCode(), page);
    // The page points to the login broker, with the requested path URL-encoded in new_loc.
    assertTrue(page.contains("/webapps/login/?new_loc=%2Fwebapps%2Fportal%2Ftab%2F_1_1%2Findex.jsp"), page);
  }

  @Test
  void portalTabShowsAUserWithASessionTheModulesOfTheTab() throws Exception
  {
    // Starts the platform in this JVM, so the records made below go into the same database the
    // container reads.
    TestPlatform.start();
    // The nanoTime suffix keeps names unique across runs on a database that is not reset.
    String suffix = String.valueOf(System.nanoTime());
    String title = "Module " + suffix;
    Tab tab = new Tab();
    tab.setLabel("Tab " + suffix);
    tab.setType(Tab.Type.MODULES);
    TabManagerFactory.getInstance().createTab(tab);
    Module module = new Module();
    module.setTitle(title);
    ModuleDbPersister.Default.getInstance().persist(module);
    ModuleModuleGroup everyone = new ModuleModuleGroup();
    everyone.setModuleId(module.getId());
    // Linking the module to the "everyone" module group makes it visible to any user.
    everyone.setModuleGroupId(ModuleGroupDbLoader.Default.getInstance().loadEveryoneModuleGroup().getId());
    ModuleModuleGroupDbPersister.Default.getInstance().persist(everyone);
    // The tab created above already has a default layout, found by the tab's id; the module is
    // placed in its first column at the first position.
    Layout layout = LayoutDbLoader.Default.getInstance().loadDefaultByTabId(tab.getId());
    ModuleLayout ml = new ModuleLayout();
    ml.setModuleId(module.getId());
    ml.setLayoutId(layout.getId());
    ml.setColumnNumber(0);
    ml.setPosition(0);
    ModuleLayoutDbPersister.Default.getInstance().persist(ml);

    BbSessionManagerServiceEx sessions = BbSessionManagerServiceExFactory.getInstance();
    BbSession session = sessions.createSession();
    User user = new User();
    user.setUserName("u" + suffix);
    user.setGivenName("Given");
    user.setFamilyName("Family");
    user.setPortalRoleId(PortalRoleDbLoader.Default.getInstance().loadDefault().getId());
    UserDbPersister.Default.getInstance().persist(user);
    // The session is authenticated in the database only; the server finds it through the cookie
    // below.
    sessions.authenticateSession(UserDbLoader.Default.getInstance().loadByUserName("u" + suffix), session);

    HttpURLConnection c = get("/webapps/portal/tab/" + tab.getId().toExternalString() + "/index.jsp");
    c.setRequestProperty("Cookie", RequestSessionFilter.SESSION_COOKIE + "=" + session.getBbSessionIdMd5());
    String page = body(c);
    assertEquals(200, c.getResponseCode(), page);
    assertTrue(page.contains(title), page);
  }

  @Test
  void aUserLogsInLandsOnTheirTabLogsOutAndIsAskedToLogInAgain() throws Exception
  {
    TestPlatform.start();
    String suffix = String.valueOf(System.nanoTime());
    Tab tab = new Tab();
    tab.setLabel("Tab " + suffix);
    tab.setType(Tab.Type.MODULES);
    TabManagerFactory.getInstance().createTab(tab);
    TabGroup group = new TabGroup();
    group.setLabel("Group " + suffix);
    group.setEnabled(true);
    group.setRestrictToRoles(false);
    // The group is enabled and not limited to roles, and holds the new tab by its external id.
    TabGroupManagerFactory.getInstance().save(group, List.of(tab.getId().toExternalString()), null, null);
    User user = newUser("l" + suffix, "pw" + suffix);

    HttpURLConnection login = get("/webapps/login/", "cookies_enabled=yes");
    login.setDoOutput(true);
    try (OutputStream out = login.getOutputStream())
    {
      // The password is sent as Base64 of its ISO-8859-1 bytes, then URL-encoded, because Base64
      // output can contain '+', '/' and '='.
      out.write(("action=login&user_id=l" + suffix + "&encoded_pw="
          + URLEncoder.encode(Base64Codec.encode("pw" + suffix, "ISO-8859-1"), "UTF-8")).getBytes(StandardCharsets.UTF_8));
    }
    // A successful login answers 302 to the default tab URL, made absolute with this host and
    // port.
    assertEquals(302, login.getResponseCode(), body(login));
    assertEquals("http://localhost:" + _port + FramesetUtil.getDefaultTabUrl(), login.getHeaderField("Location"));
    // The new session's id is read from the login response's Set-Cookie header and replayed on the
    // requests that follow.
    String cookie = RequestSessionFilter.SESSION_COOKIE + "=" + sessionId(login);

    HttpURLConnection frameset = get(FramesetUtil.getDefaultTabUrl(), cookie);
    String page = body(frameset);
    assertEquals(200, frameset.getResponseCode(), page);
    List<Tab> tabs = TabManagerFactory.getInstance().loadAvailableTabsForUser(user.getId());
    // The new tab must be among the user's tabs, but the heading checked next is the label of the
    // first available tab, which need not be the new one.
    assertTrue(tabs.stream().anyMatch(t -> t.getId().equals(tab.getId())));
    assertTrue(page.contains("<h1>" + StringEscapeUtils.escapeHtml(tabs.get(0).getLabel()) + "</h1>"), page);

    // Logging out redirects to "/", and "/" then redirects to the login broker; the session still
    // loads afterwards but is no longer authenticated.
    HttpURLConnection logout = get("/webapps/login/?action=logout", cookie);
    assertEquals(302, logout.getResponseCode());
    assertEquals("/", logout.getHeaderField("Location"));
    HttpURLConnection root = get("/", cookie);
    assertEquals(302, root.getResponseCode());
    assertEquals("/webapps/login/", root.getHeaderField("Location"));
    assertFalse(BbSessionManagerServiceExFactory.getInstance().loadSession(sessionId(login), false).isAuthenticated());
    HttpURLConnection again = get(FramesetUtil.getDefaultTabUrl(), cookie);
    assertEquals(302, again.getResponseCode());
    // The tab page now sends the same cookie back to the login broker with a new_loc.
    assertTrue(again.getHeaderField("Location").startsWith("/webapps/login/?new_loc="), again.getHeaderField("Location"));
  }

  @Test
  void aSessionRemovedFromTheDatabaseNoLongerOpens() throws Exception
  {
    TestPlatform.start();
    BbSessionManagerServiceEx sessions = BbSessionManagerServiceExFactory.getInstance();
    BbSession session = sessions.createSession();
    sessions.authenticateSession(newUser("r" + System.nanoTime(), "pw"), session);
    String cookie = RequestSessionFilter.SESSION_COOKIE + "=" + session.getBbSessionIdMd5();
    // An authenticated session that opens the login broker is redirected; doing it twice shows
    // this holds on later requests too, so the 200 after removeSession is caused by the removal.
    for (int i = 0; i < 2; i++)
    {
      HttpURLConnection c = get("/webapps/login/", cookie);
      assertEquals(302, c.getResponseCode(), body(c));
    }

    sessions.removeSession(session);
    HttpURLConnection c = get("/webapps/login/", cookie);
    String page = body(c);
    assertEquals(200, c.getResponseCode(), page);
    assertTrue(page.contains("name=\"user_id\""), page);
  }

  @Test
  void theCustomLoginPageWhenSetIsTheOneShown() throws Exception
  {
    TestPlatform.start();
    CustomLoginPageManager pages = new CustomLoginPageManagerImpl();
    File custom = File.createTempFile("login", ".jsp");
    Files.writeString(custom.toPath(), "<html><body>Custom login page</body></html>");
    // The file becomes the system custom login page, and syncing copies it into the web app.
    pages.setSystemCustomLoginPage(custom);
    try
    {
      pages.syncCustomLoginPagesToWebapp();
      HttpURLConnection c = get("/webapps/login/");
      String page = body(c);
      assertEquals(200, c.getResponseCode(), page);
      assertTrue(page.contains("Custom login page"), page);
    }
    finally
    {
      // Resetting to null and syncing again in finally restores the default form for the other
      // tests, even when an assertion fails; the last line checks that it is back.
      pages.setSystemCustomLoginPage(null);
      pages.syncCustomLoginPagesToWebapp();
    }
    assertTrue(body(get("/webapps/login/")).contains("name=\"user_id\""));
  }

  @Test
  void aCourseMemberUploadsAFileAndDownloadsACourseFileByItsUrl() throws Exception
  {
    TestPlatform.start();
    String suffix = String.valueOf(System.nanoTime());
    Connection con = ConnectionManager.getDefaultConnection();
    // Each INSERT ... SELECT adds its row only when it is missing, so the setup can run again on
    // the same database.
    try (PreparedStatement e = con.prepareStatement(
             "INSERT INTO entitlement (entitlement_uid) SELECT ? WHERE NOT EXISTS (SELECT 1 FROM entitlement WHERE entitlement_uid = ?)");
         PreparedStatement r = con.prepareStatement(
             "INSERT INTO course_roles_entitlement (course_role, entitlement_uid) SELECT ?, ? WHERE NOT EXISTS "
             + "(SELECT 1 FROM course_roles_entitlement WHERE course_role = ? AND entitlement_uid = ?)"))
    {
      e.setString(1, "course.content.VIEW");
      e.setString(2, "course.content.VIEW");
      e.executeUpdate();
      r.setString(1, "S");
      r.setString(2, "course.content.VIEW");
      r.setString(3, "S");
      r.setString(4, "course.content.VIEW");
      r.executeUpdate();
    }
    finally
    {
      // The default connection is handed back in finally, whether or not the inserts succeed.
      ConnectionManager.releaseDefaultConnection(con);
    }
    Course course = new Course();
    course.setCourseId("files" + suffix);
    course.setTitle("Files course");
    CourseDbPersister.Default.getInstance().persist(course);
    User user = newUser("f" + suffix, "pw");
    CourseMembership member = new CourseMembership();
    member.setCourseId(course.getId());
    member.setUserId(user.getId());
    member.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(member);
    BbSessionManagerServiceEx sessions = BbSessionManagerServiceExFactory.getInstance();
    BbSession session = sessions.createSession();
    sessions.authenticateSession(user, session);
    String cookie = RequestSessionFilter.SESSION_COOKIE + "=" + session.getBbSessionIdMd5();

    File data = FileSystemServiceFactory.getInstance().getVIDataDirectory();
    // Course files live under the data directory at courses/1/<course id>, the same path the URL
    // uses.
    File courseFile = new File(data, "courses/1/" + course.getCourseId() + "/notes.txt");
    courseFile.getParentFile().mkdirs();
    Files.writeString(courseFile.toPath(), "course notes " + suffix);
    HttpURLConnection c = get("/courses/1/" + course.getCourseId() + "/notes.txt", cookie);
    assertEquals(200, c.getResponseCode());
    assertEquals("course notes " + suffix, body(c));
    // The same file requested without a session cookie is refused with 403.
    assertEquals(403, get("/courses/1/" + course.getCourseId() + "/notes.txt").getResponseCode());
    // Outside the course, the system role decides: the administrator's holds the entitlement in
    // the default domain, a user's of no system role none.
    BbSession admin = sessions.createSession();
    sessions.authenticateSession(UserDbLoader.Default.getInstance().loadByUserName("administrator"), admin);
    c = get("/courses/1/" + course.getCourseId() + "/notes.txt", RequestSessionFilter.SESSION_COOKIE + "=" + admin.getBbSessionIdMd5());
    assertEquals(200, c.getResponseCode());
    assertEquals("course notes " + suffix, body(c));
    BbSession other = sessions.createSession();
    sessions.authenticateSession(newUser("n" + suffix, "pw"), other);
    assertEquals(403, get("/courses/1/" + course.getCourseId() + "/notes.txt",
        RequestSessionFilter.SESSION_COOKIE + "=" + other.getBbSessionIdMd5()).getResponseCode());

    // A multipart POST with boundary XyZ and a single file part named by FILE_NAME_ATTR.
    HttpURLConnection up = get("/webapps/blackboard/uploads/", cookie);
    up.setDoOutput(true);
    up.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
    try (OutputStream out = up.getOutputStream())
    {
      out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + HttpUploadFileServlet.FILE_NAME_ATTR
          + "\"; filename=\"up" + suffix + ".txt\"\r\nContent-Type: text/plain\r\n\r\nuploaded " + suffix
          + "\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
    }
    String page = body(up);
    assertEquals(200, up.getResponseCode(), page);
    assertTrue(page.contains("Upload receipt"), page);
    // The upload is stored under a name that begins with the hash of its original file name, and
    // exactly one such file must exist.
    String stored = SecurityUtil.getHashValue("up" + suffix + ".txt");
    File[] files = data.listFiles((dir, name) -> name.startsWith(stored));
    assertEquals(1, files.length);
    assertEquals("uploaded " + suffix, Files.readString(files[0].toPath()).trim());
  }

  @Test
  void aUserOfNoCourseRoleSeesTheFilesOfACourseOpenToGuestsButNotItsGradebookExport() throws Exception
  {
    TestPlatform.start();
    String suffix = String.valueOf(System.nanoTime());
    Course course = new Course();
    course.setCourseId("guests" + suffix);
    course.setTitle("Guests course");
    course.setAllowGuests(true);
    CourseDbPersister.Default.getInstance().persist(course);
    BbSession session = BbSessionManagerServiceExFactory.getInstance().createSession();
    BbSessionManagerServiceExFactory.getInstance().authenticateSession(newUser("g" + suffix, "pw"), session);
    String cookie = RequestSessionFilter.SESSION_COOKIE + "=" + session.getBbSessionIdMd5();

    // The course allows guests, and the user holds no membership in it; ordinary files are served,
    // the gradebook folder is refused with 403, and a missing file gives 404.
    File dir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), "courses/1/" + course.getCourseId());
    new File(dir, "gradebook").mkdirs();
    Files.writeString(new File(dir, "notes.txt").toPath(), "notes " + suffix);
    Files.writeString(new File(dir, "gradebook/grades.csv").toPath(), "grades " + suffix);
    HttpURLConnection c = get("/courses/1/" + course.getCourseId() + "/notes.txt", cookie);
    assertEquals(200, c.getResponseCode());
    assertEquals("notes " + suffix, body(c));
    assertEquals(403, get("/courses/1/" + course.getCourseId() + "/gradebook/grades.csv", cookie).getResponseCode());
    assertEquals(404, get("/courses/1/" + course.getCourseId() + "/missing.txt", cookie).getResponseCode());
  }

  /**
   * In cloud mode a router in front of the servers sends the session in signed headers; on the
   * session's first request the session is made under the router's id, and the response tells
   * the router the session's id, XSRF token, site and timeout.
   */
  @Test
  void cloudSessionFilterAnswersASessionsFirstRequestWithTheRouterHeaders() throws Exception
  {
    TestPlatform.start();
    // Sets the router secret in this JVM's configuration only, since the filter runs here and not
    // in the container.
    ConfigurationServiceFactory.getInstance().getBbProperties().setProperty("bbconfig.cloud.router.secret", "s3cret");
    try
    {
      // Deleting the site id first, and ignoring KeyNotFoundException when it is absent, lets the
      // persist below run again on the same database.
      SystemRegistryEntryDbPersister.Default.getInstance().deleteByKey("bb_cloud_site_id");
    }
    catch (KeyNotFoundException e)
    {
      // not set yet
    }
    SystemRegistryEntryDbPersister.Default.getInstance().persist(new SystemRegistryEntry("bb_cloud_site_id", "site1"));
    CloudSessionFilter filter = new CloudSessionFilter();
    filter.init(null);
    String id = "router" + System.nanoTime();
    // A case-insensitive map, so header lookups ignore case as HTTP header names do.
    Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    headers.put(CloudSessionFilter.SESSION_ID_HEADER, id);
    headers.put(CloudSessionFilter.XSRF_HEADER, "token1");
    // The signature is HMAC-SHA1 over the session id and XSRF headers as "name:value" pairs joined
    // by a comma, written as lowercase hex, two digits per byte.
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec("s3cret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
    StringBuilder signature = new StringBuilder();
    for (byte b : mac.doFinal(("x-blackboard-session-id:" + id + ",x-blackboard-session-xsrf:token1").getBytes(StandardCharsets.UTF_8)))
    {
      signature.append(String.format("%02x", b));
    }
    headers.put(CloudSessionFilter.SIGNATURE_HEADER, signature.toString());
    Map<String, Object> attributes = new HashMap<String, Object>();
    // Attributes that the filter sets on the request are kept in a map, so later calls on the same
    // request object can read them back.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
          switch (m.getName())
          {
            case "getHeaderNames": return Collections.enumeration(headers.keySet());
            case "getHeader": return headers.get(a[0]);
            case "getAttribute": return attributes.get(a[0]);
            case "setAttribute": return attributes.put((String) a[0], a[1]);
            case "getRemoteAddr": return "127.0.0.1";
            default: return null;
          }
        });
    Map<String, String> sent = new HashMap<String, String>();
    // The response only records setHeader calls; every other call returns null.
    HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> m.getName().equals("setHeader") ? sent.put((String) a[0], (String) a[1]) : null);

    CloudSessionFilter.CloudSessionServletRequest wrapped = filter.wrapRequest(request);
    // Attaching the validated session makes the session under the router's id and stores the XSRF
    // token as the session's AJAX nonce.
    wrapped.attachValidatedSession();
    BbSession session = BbSessionManagerServiceExFactory.getInstance().getSession(request);
    assertEquals(id, session.getBbSecureSessionIdMd5());
    assertEquals("token1", session.getGlobalKey(NonceUtil.AJAX_NONCE_KEY));
    // as RequestSessionFilter sends the session cookie back (SessionCookieUtil)
    filter.wrapResponse(request, response).addHeader("Set-Cookie", RequestSessionFilter.SECURED_SESSION_COOKIE + "=" + id + "; Path=/; Secure; HttpOnly");
    assertEquals(id, sent.get(CloudSessionFilter.SESSION_ID_HEADER));
    assertEquals("token1", sent.get(CloudSessionFilter.XSRF_HEADER));
    assertEquals("site1", sent.get(CloudSessionFilter.SITE_ID_HEADER));
    // Only the timeout header's presence is checked, not its value; no user id header is sent for
    // this session.
    assertNotNull(sent.get(CloudSessionFilter.TIMEOUT_HEADER));
    assertNull(sent.get(CloudSessionFilter.USER_ID_HEADER));
  }

  @Test
  void anUnknownPathGetsTheCustomErrorPage() throws Exception
  {
    HttpURLConnection c = get("/no/such/page");
    String page = body(c);
    assertEquals(404, c.getResponseCode(), page);
    // The custom error page repeats the requested path.
    assertTrue(page.contains("The page /no/such/page was not found."), page);
  }

  /**
   * The portal's export servlet sends an export written to the platform's temporary folder, and
   * no file outside it.
   */
  @Test
  void thePortalExportServletSendsAnExportFromTheTemporaryFolderAndNoOtherFile() throws Exception
  {
    TestPlatform.start();
    // The export is written into the platform's temporary directory, and its bytes must come back
    // unchanged.
    File export = File.createTempFile("export", ".zip", FileSystemServiceFactory.getInstance().getTempDirectory());
    new Export().toTempFile(export);
    HttpURLConnection c = get("/webapps/portal/export?file_name=" + URLEncoder.encode(export.getAbsolutePath(), "UTF-8"));
    assertEquals(200, c.getResponseCode());
    try (InputStream in = c.getInputStream())
    {
      assertArrayEquals(Files.readAllBytes(export.toPath()), in.readAllBytes());
    }

    // createTempFile without a directory puts this file in the JVM's default temporary directory;
    // the servlet answers 500 and its body must not include the file's text.
    File other = File.createTempFile("other", ".txt");
    other.deleteOnExit();
    Files.writeString(other.toPath(), "not an export");
    c = get("/webapps/portal/export?file_name=" + URLEncoder.encode(other.getAbsolutePath(), "UTF-8"));
    assertEquals(500, c.getResponseCode());
    assertFalse(body(c).contains("not an export"));
  }
}
