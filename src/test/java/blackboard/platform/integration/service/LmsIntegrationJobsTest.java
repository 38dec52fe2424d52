/*
 * Persists integration records for an external course system and links courses and users to them
 * through the course and user integration managers. It checks lookups by id, glcid, sourced id and
 * remote user name. Other tests check how an integration's connector type selects its providers:
 * AS9 gives the AS support and authentication providers, and CE4 gives none here. A connector of
 * type T46, registered at run time by testIntegration, supplies TestAuthentication, whose answer
 * comes from the static ACTIVE set that the session test fills. Names carry System.nanoTime so
 * that runs against one database do not collide.
 */
package blackboard.platform.integration.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.extension.impl.ExtensionImplTemplate;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.extension.service.impl.ExtensionRegistryExtender;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.extension.AbstractIntegrationExtension;
import blackboard.platform.integration.extension.as.ASAuthenticationProvider;
import blackboard.platform.integration.extension.as.ASSupportProvider;
import blackboard.platform.integration.extension.ce4.CE4Helper;
import blackboard.platform.integration.provider.IntegrationProvider;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.platform.session.SessionInvalidationFilter;
import blackboard.platform.session.impl.BbSessionImpl;
import blackboard.test.TestPlatform;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

/**
 * A course and a user are linked to an external course system's integration and read back;
 * what needs the other system (its connector, its servers) fails here.
 */
class LmsIntegrationJobsTest
{
  @Test
  void courseAndUserAreLinkedToAnIntegration() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());

    LmsIntegration lms = new LmsIntegration();
    lms.setShortName("t6lms" + s);
    lms.setLongName("Remote system " + s);
    lms.setConnectorType("VISTA");
    lms.setInstitutionGlcid("glc" + s);
    lms.setIntegrationActive(true);
    // Each integration gets its own new data source, named after its short name.
    lms.setDataSourceId(DataSourceManagerFactory.getInstance().createDataSource("t6lms" + s, "Remote system"));
    LmsIntegrationDbPersister.Default.getInstance().persist(lms);
    // The glcid is read back by Id, and then the integration is found again by the glcid.
    assertEquals("glc" + s, LmsIntegrationManagerFactory.getInstance().getIntegrationById(lms.getId()).getInstitutionGlcid());
    assertEquals(lms.getId(), LmsIntegrationManagerFactory.getInstance().getIntegrationByGlcId("glc" + s).getId());

    Course course = new Course();
    course.setCourseId("t6lc_" + s);
    course.setBatchUid("t6lc_" + s);
    course.setTitle("Linked course");
    CourseDbPersister.Default.getInstance().persist(course);
    CourseIntegrationManager courses = CourseIntegrationManagerFactory.getInstance();
    // Not integrated until a link is saved for the course.
    assertFalse(courses.isCourseIntegrated(course.getId()));
    CourseLmsIntegration link = new CourseLmsIntegration();
    link.setCourseId(course.getId());
    link.setLmsIntegrationId(lms.getId());
    link.setSourcedidSource("src");
    link.setSourcedidId("crs" + s);
    courses.saveCourseIntegration(link);
    assertTrue(courses.isCourseIntegrated(course.getId()));
    // The lookup takes the sourced id first and the source second, the pair set on the link.
    assertEquals(course.getId(), courses.getCourseIntegrationBySourcedId("crs" + s, "src").getCourseId());

    User user = new User();
    user.setUserName("t6lu_" + s);
    user.setBatchUid("t6lu_" + s);
    user.setGivenName("Remote");
    user.setFamilyName("User");
    user.setPassword("x");
    UserDbPersister.Default.getInstance().persist(user);
    UserIntegrationManager users = UserIntegrationManagerFactory.getInstance();
    UserLmsIntegration userLink = new UserLmsIntegration();
    userLink.setUserId(user.getId());
    userLink.setLmsIntegrationId(lms.getId());
    userLink.setSourcedidSource("src");
    userLink.setSourcedidId("usr" + s);
    users.saveUserIntegration(userLink);
    // The remote user name is stored per integration and user, then looked up both ways.
    users.setLmsUsername(lms.getId(), user.getId(), "remote_" + s);
    assertEquals("remote_" + s, users.getLmsUsername(lms.getId(), user.getId()));
    assertEquals(user.getId(), users.getUserByLmsUsername(lms.getId(), "remote_" + s).getId());
    assertTrue(users.doesUserHaveIntegrations(user.getId()));
  }

  /**
   * Saves an active VISTA integration with glcid "gl" + name, the given delegation priority and a
   * data source of its own.
   */
  private static LmsIntegration integration(String name, int priority) throws Exception
  {
    LmsIntegration lms = new LmsIntegration();
    lms.setShortName(name);
    lms.setConnectorType("VISTA");
    lms.setInstitutionGlcid("gl" + name);
    lms.setIntegrationActive(true);
    lms.setDelegationPriority(priority);
    lms.setDataSourceId(DataSourceManagerFactory.getInstance().createDataSource(name, "Remote system"));
    LmsIntegrationDbPersister.Default.getInstance().persist(lms);
    return lms;
  }

  /**
   * A user with no integration is not integrated; one removed at once from the first of their two
   * integrations moves to the data source of the other.
   */
  @Test
  void aUserRemovedFromAnIntegrationMovesToTheirNextOne() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    // the integration removed from is saved last, so that the removal finds it in the integration
    // cache: reading back one that has no tab fails when the loader caches it
    LmsIntegration next = integration("t6ln" + s, 1);
    LmsIntegration first = integration("t6lf" + s, 0);

    User user = new User();
    user.setUserName("t6lr_" + s);
    user.setBatchUid("t6lr_" + s);
    user.setGivenName("Remote");
    user.setFamilyName("User");
    user.setPassword("x");
    // The user starts in the data source of the integration they are removed from.
    user.setDataSourceId(first.getDataSourceId());
    UserDbPersister.Default.getInstance().persist(user);
    // No link exists yet, so the user is not integrated.
    assertFalse(UserLmsIntegrationDbLoader.Default.getInstance().isIntegrated(user.getId()));

    UserIntegrationManager users = UserIntegrationManagerFactory.getInstance();
    // Links the user to both integrations. A sourced id built from each short name keeps the two
    // links apart.
    for (LmsIntegration lms : new LmsIntegration[] { first, next })
    {
      UserLmsIntegration userLink = new UserLmsIntegration();
      userLink.setUserId(user.getId());
      userLink.setLmsIntegrationId(lms.getId());
      userLink.setSourcedidSource("src");
      userLink.setSourcedidId("usr" + lms.getShortName());
      users.saveUserIntegration(userLink);
    }
    assertTrue(UserLmsIntegrationDbLoader.Default.getInstance().isIntegrated(user.getId()));

    users.removeUserFromLmsIntegration(user.getId(), first.getId(), true);
    // The user is reloaded from the database, because the in-memory User still holds first's data
    // source.
    assertEquals(next.getDataSourceId(), UserDbLoader.Default.getInstance().loadById(user.getId()).getDataSourceId());
  }

  @Test
  void anIntegrationGetsTheProvidersOfItsInstalledConnector() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    LmsIntegration lms = new LmsIntegration();
    lms.setShortName("t6las" + s);
    lms.setConnectorType("AS9");
    lms.setInstitutionGlcid("gla" + s);
    lms.setDataSourceId(DataSourceManagerFactory.getInstance().createDataSource("t6las" + s, "Remote system"));
    LmsIntegrationDbPersister.Default.getInstance().persist(lms);

    // AS9 is a supported type, and its providers are the AS classes even though the integration is
    // not marked active.
    assertTrue(IntegrationUtils.isConnectorTypeSupported("AS9"));
    assertTrue(LmsProviderFactory.getSupportProvider(lms.getId()) instanceof ASSupportProvider);
    assertTrue(LmsProviderFactory.getAuthenticationProvider(lms.getId()) instanceof ASAuthenticationProvider);
  }

  @Test
  void whatNeedsTheOtherSystemFailsHere() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    LmsIntegration lms = new LmsIntegration();
    lms.setShortName("t6lmx" + s);
    lms.setConnectorType("CE4");
    lms.setInstitutionGlcid("glx" + s);
    // Semicolon-separated key=value settings. The front-end host and the plain HTTP port (SSL is
    // not forced) are what the failing login address below is built from.
    lms.setSsoSettings("frontEndHost=ce.example.invalid;frontEndHttpPort=8080;frontEndHttpsPort=8443;"
                       + "frontEndForceSsl=false;sharedSecret=secret");
    lms.setDataSourceId(DataSourceManagerFactory.getInstance().createDataSource("t6lmx" + s, "Remote system"));
    LmsIntegrationDbPersister.Default.getInstance().persist(lms);

    // no connector for the type is installed, so no provider can be had for the integration
    assertThrows(IntegrationException.class, () -> LmsProviderFactory.getNavigationProvider(lms.getId()));
    // asking the other system for a course logs in to its server first, at the address the
    // integration's settings give; that server is not here
    RuntimeException e = assertThrows(RuntimeException.class, () -> CE4Helper.getCourseId(lms.getId(), "src", "crs" + s));
    // e::toString builds the failure message only when the assertion fails.
    assertTrue(e.getCause() instanceof RemoteException, e::toString);
    // The message is expected to carry the web service address formed from the host and HTTP port
    // in the settings.
    assertTrue(e.getCause().getMessage().contains("http://ce.example.invalid:8080/webct/axis/services/Context"), e::toString);
  }

  /** The users that the test connector's system reports active. */
  static final Set<Id> ACTIVE = ConcurrentHashMap.newKeySet();

  /** A connector of type T46 with an authentication provider. */
  public static class TestConnector extends AbstractIntegrationExtension
  {
    /**
     * T46 is the only connector type this connector declares.
     */
    public Set<String> getConnectorTypes() { return Collections.singleton("T46"); }
    public Version getVersion() { return Version.Version1; }
    public String getProviderId(IntegrationProvider.ProviderType type)
    {
      // Only Authentication maps to t46Authentication, the id under which testIntegration
      // registers TestAuthentication. Every other provider type is left to the superclass.
      return type == IntegrationProvider.ProviderType.Authentication ? "t46Authentication" : super.getProviderId(type);
    }
  }

  public static class TestAuthentication extends ASAuthenticationProvider
  {
    /**
     * Returns those of the given users that are in ACTIVE. For example, with {u1, u2} given and
     * only u1 in ACTIVE, it returns {u1}.
     */
    public Set<Id> checkActivity(Set<Id> userIds)
    {
      // Works on a copy, so the caller's set is not changed by retainAll.
      Set<Id> active = new HashSet<Id>(userIds);
      active.retainAll(ACTIVE);
      return active;
    }
  }

  private static LmsIntegration testIntegration(String s) throws Exception
  {
    // Cast to the extender so that extensions can be added while the platform runs.
    ExtensionRegistryExtender reg = (ExtensionRegistryExtender) ExtensionRegistryFactory.getInstance();
    String m = "blackboard.platform.integration";
    // The connector goes to the integration extension point, and the provider goes to the
    // authentication provider point under the id the connector returns.
    reg.addExtension(new ExtensionImplTemplate(m, "t46Connector", TestConnector.class.getName(), m + ".integrationExtension", true, false));
    reg.addExtension(new ExtensionImplTemplate(m, "t46Authentication", TestAuthentication.class.getName(), m + ".authenticationProvider", true, false));
    LmsIntegration lms = integration("t46" + s, 0);
    // The helper saves a VISTA integration, which is then switched to T46 and persisted again.
    lms.setConnectorType("T46");
    LmsIntegrationDbPersister.Default.getInstance().persist(lms);
    return lms;
  }

  /** Every idle session of a user still active in the other system is kept alive, none ended. */
  @Test
  void everySessionOfAUserActiveInTheOtherSystemIsKept() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    LmsIntegration lms = testIntegration(s);
    User user = new User();
    user.setUserName("t46u_" + s);
    user.setGivenName("Remote");
    user.setFamilyName("User");
    UserDbPersister.Default.getInstance().persist(user);
    UserLmsIntegration userLink = new UserLmsIntegration();
    userLink.setUserId(user.getId());
    userLink.setLmsIntegrationId(lms.getId());
    userLink.setSourcedidSource("src");
    userLink.setSourcedidId("usr46" + s);
    UserIntegrationManagerFactory.getInstance().saveUserIntegration(userLink);
    // Added after the link is saved, so that TestAuthentication reports this user as active.
    ACTIVE.add(user.getId());

    List<BbSession> idle = new ArrayList<BbSession>();
    // Two separate sessions of the same user, so the filter is checked on more than one.
    for (int i = 0; i < 2; i++)
    {
      BbSessionImpl session = (BbSessionImpl) BbSessionManagerServiceExFactory.getInstance().createSession();
      session.setUser(user);
      idle.add(session);
    }
    SessionInvalidationFilter filter = ExtensionRegistryFactory.getInstance().getExtension(SessionInvalidationFilter.EXTENSION_INTEGRATION);
    // An empty result means neither session is to be invalidated, because the user is in ACTIVE.
    assertEquals(Collections.emptyList(), filter.filterInvalidSessions(idle));
  }
}
