package blackboard.platform.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import blackboard.data.navigation.Tab;
import blackboard.data.user.User;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.portal.data.Layout;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleModuleGroup;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.ModuleDbPersister;
import blackboard.portal.persist.ModuleGroupDbLoader;
import blackboard.portal.persist.ModuleLayoutDbPersister;
import blackboard.portal.persist.ModuleModuleGroupDbPersister;
import blackboard.test.TestPlatform;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web application in Tomcat 7, started as the README says (src/main/tomcat/run.sh) on the
 * installation's PostgreSQL databases: the login broker, the portal's tab page (without and with a
 * session) and an unknown path.
 */
class WebAppTest
{
  static Process _tomcat;
  static File _out;
  static int _port;

  @BeforeAll
  static void startTomcat() throws Exception
  {
    try (ServerSocket s = new ServerSocket(0))
    {
      _port = s.getLocalPort();
    }
    _out = File.createTempFile("tomcat", ".log");
    String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    ProcessBuilder pb = new ProcessBuilder("bash", "src/main/tomcat/run.sh", String.valueOf(_port));
    pb.environment().put("PLATFORM_CLASSPATH", cp);
    _tomcat = pb.redirectErrorStream(true).redirectOutput(_out).start();
    long end = System.currentTimeMillis() + 180000;
    while (!Files.readString(_out.toPath()).contains("Server startup in"))
    {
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
    HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + _port + path).openConnection();
    c.setInstanceFollowRedirects(false);
    return c;
  }

  static String body(HttpURLConnection c) throws IOException
  {
    try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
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
    assertTrue(page.contains("name=\"user_id\"") && page.contains("name=\"encoded_pw\""), page);
  }

  @Test
  void portalTabSendsAUserWithoutSessionToTheLoginBroker() throws Exception
  {
    HttpURLConnection c = get("/webapps/portal/tab/_1_1/index.jsp");
    String page = body(c);
    assertEquals(200, c.getResponseCode(), page);
    assertTrue(page.contains("/webapps/login/?new_loc=%2Fwebapps%2Fportal%2Ftab%2F_1_1%2Findex.jsp"), page);
  }

  @Test
  void portalTabShowsAUserWithASessionTheModulesOfTheTab() throws Exception
  {
    TestPlatform.start();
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
    everyone.setModuleGroupId(ModuleGroupDbLoader.Default.getInstance().loadEveryoneModuleGroup().getId());
    ModuleModuleGroupDbPersister.Default.getInstance().persist(everyone);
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
    sessions.authenticateSession(UserDbLoader.Default.getInstance().loadByUserName("u" + suffix), session);

    HttpURLConnection c = get("/webapps/portal/tab/" + tab.getId().toExternalString() + "/index.jsp");
    c.setRequestProperty("Cookie", RequestSessionFilter.SESSION_COOKIE + "=" + session.getBbSessionIdMd5());
    String page = body(c);
    assertEquals(200, c.getResponseCode(), page);
    assertTrue(page.contains(title), page);
  }

  @Test
  void anUnknownPathGetsTheCustomErrorPage() throws Exception
  {
    HttpURLConnection c = get("/no/such/page");
    String page = body(c);
    assertEquals(404, c.getResponseCode(), page);
    assertTrue(page.contains("The page /no/such/page was not found."), page);
  }
}
