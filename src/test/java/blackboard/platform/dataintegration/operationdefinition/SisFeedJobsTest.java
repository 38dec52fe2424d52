package blackboard.platform.dataintegration.operationdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegrationAuthenticatorFactory;
import blackboard.platform.dataintegration.DataIntegrationLogFactory;
import blackboard.platform.dataintegration.DataIntegrationManagerFactory;
import blackboard.platform.dataintegration.LogLevel;
import blackboard.platform.dataintegration.mapping.DataIntegrationIdMapping;
import blackboard.platform.dataintegration.mapping.DataIntegrationIdMappingManager;
import blackboard.platform.dataintegration.mapping.DataIntegrationIdMappingManagerFactory;
import blackboard.platform.dataintegration.mapping.DataIntegrationAttributeMapping;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMapping;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMappingManager;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMappingManagerFactory;
import blackboard.platform.dataintegration.mapping.DataIntegrationSISObjectType;
import blackboard.platform.dataintegration.mapping.MappingScriptMetadata;
import blackboard.platform.dataintegration.mapping.SecondaryInstRolesLearnObjectType;
import blackboard.platform.dataintegration.mapping.UserLearnObjectType;
import blackboard.platform.dataintegration.mapping.impl.DataIntegrationObjectMappingDAO;
import blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy.NodePersistOperation;
import blackboard.platform.dataintegration.DataIntegrationDocument;
import blackboard.platform.dataintegration.framework.DataIntegrationHandler;
import blackboard.platform.dataintegration.framework.DataIntegrationHandlerManagerFactory;
import blackboard.platform.extension.impl.ExtensionImplTemplate;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.extension.service.impl.ExtensionRegistryExtender;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.Version;
import blackboard.platform.plugin.PlugInDbPersister;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.term.Term;
import blackboard.platform.term.TermManagerFactory;
import blackboard.test.TestPlatform;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * SIS feed operations. A user, a course and a membership pass through their persist
 * handlers (validate, then execute, as OperationManagerImpl does for an ACTIVE integration), and
 * the feed's batch uids are kept as ID mappings.
 */
class SisFeedJobsTest
{
  private static DataIntegration newIntegration(String suffix) throws Exception
  {
    TestPlatform.start();
    DataSourceManagerFactory.getInstance().loadOrCreateDataSourceForBatchUid("T6DS_" + suffix);
    DataIntegration di = new DataIntegration();
    di.setName("T6 feed " + suffix);
    di.setTypeHandle("t6-none-" + suffix);
    di.setIntegrationState(DataIntegration.IntegrationState.ACTIVE);
    di.setLogLevel(LogLevel.INFORMATION);
    di.setDataSourceBatchUid("T6DS_" + suffix);
    DataIntegrationManagerFactory.getInstance().saveDataIntegration(di);
    return di;
  }

  private static void run(Operation op, Log log) throws Exception
  {
    assertEquals(0, op.validate().size(), () -> op.validate().toString());
    op.execute(log);
  }

  @Test
  void userCourseAndMembershipArePersistedAndMapped() throws Exception
  {
    String s = Long.toString(System.nanoTime());
    DataIntegration di = newIntegration(s);
    Log log = DataIntegrationLogFactory.getInstanceByDataIntegration(di);

    UserPersistOperation u = new UserPersistOperation();
    u.getBatchUid().set("t6u_" + s);
    u.getUsername().set("t6u_" + s);
    u.getFirstName().set("Ada");
    u.getLastName().set("Feed");
    u.getPassword().set("secret");
    u.getEmail().set("t6u_" + s + "@example.com");
    u.getDataSourceBatchUid().set("T6DS_" + s);
    run(u, log);

    CoursePersistOperation c = new CoursePersistOperation();
    c.getBatchUid().set("t6c_" + s);
    c.getCourseId().set("t6c_" + s);
    c.getTitle().set("Feed course " + s);
    c.getDataSourceBatchUid().set("T6DS_" + s);
    run(c, log);

    MembershipPersistOperation m = new MembershipPersistOperation();
    m.getBatchUid().set("t6m_" + s);
    m.getUserBatchUid().set("t6u_" + s);
    m.getCourseBatchUid().set("t6c_" + s);
    m.getRole().set("STUDENT");
    m.getDataSourceBatchUid().set("T6DS_" + s);
    run(m, log);

    User user = UserDbLoader.Default.getInstance().loadByUserName("t6u_" + s);
    assertEquals("Ada", user.getGivenName());
    assertEquals("t6u_" + s + "@example.com", user.getEmailAddress());
    Course course = CourseDbLoader.Default.getInstance().loadByCourseId("t6c_" + s);
    assertEquals("Feed course " + s, course.getTitle());
    CourseMembership cm = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(course.getId(), user.getId());
    assertEquals(CourseMembership.Role.STUDENT, cm.getRole());

    DataIntegrationIdMappingManager ids = DataIntegrationIdMappingManagerFactory.getInstance();
    DataIntegrationIdMapping map = new DataIntegrationIdMapping();
    map.setBatchUID("t6u_" + s);
    map.setLearnObjectType("User");
    map.setSisObjectType("Person");
    map.setDataIntegrationId(di.getId());
    ids.saveMapping(map);
    assertEquals(di.getId(), ids.loadMapping("Person", "User", "t6u_" + s).getDataIntegrationId());
    assertEquals("Person", ids.loadMapping("User", "t6u_" + s).getSisObjectType());
  }

  @Test
  void aFailedMappingLookupIsNoMissingMapping() throws Exception
  {
    TestPlatform.start();
    String s = "t53_" + System.nanoTime();
    DataIntegrationIdMappingManager ids = DataIntegrationIdMappingManagerFactory.getInstance();
    assertNull(ids.loadMapping("User", s));
    assertNull(ids.loadMapping("Person", "User", s));
    // the database refuses a text with a zero byte; that failure must not read as no mapping
    assertThrows(PersistenceRuntimeException.class, () -> ids.loadMapping("User", s + "\u0000"));
    assertThrows(PersistenceRuntimeException.class, () -> ids.loadMapping("Person", "User", s + "\u0000"));
  }

  @Test
  void persistTypesAndInactiveIntegrationsAreHonoured() throws Exception
  {
    String s = Long.toString(System.nanoTime());
    DataIntegration di = newIntegration(s);
    Log log = DataIntegrationLogFactory.getInstanceByDataIntegration(di);

    // an update-only feed may not insert
    UserPersistOperation u = new UserPersistOperation();
    u.setPersistType(PersistType.UPDATE);
    u.getBatchUid().set("t6x_" + s);
    u.getUsername().set("t6x_" + s);
    u.getFirstName().set("No");
    u.getLastName().set("Body");
    u.getPassword().set("secret");
    u.getDataSourceBatchUid().set("T6DS_" + s);
    assertThrows(OperationHandlerException.class, () -> run(u, log));

    // a missing required field is a validation warning, and the manager refuses the operation
    UserPersistOperation bad = new UserPersistOperation();
    bad.setPersistType(PersistType.CREATE);
    bad.getBatchUid().set("t6y_" + s);
    bad.getDataSourceBatchUid().set("T6DS_" + s);
    assertFalse(bad.validate().isEmpty());

    // no handler is registered for this integration's type, so it counts as inactive: the
    // operation is logged and not applied
    u.setPersistType(PersistType.SMART_UPDATE);
    assertEquals(DataIntegration.IntegrationState.INACTIVE,
                 DataIntegrationManagerFactory.getInstance().getIntegrationState(di));
    OperationManagerFactory.getInstance().executeOperation(di, u);
    assertThrows(KeyNotFoundException.class, () -> UserDbLoader.Default.getInstance().loadByUserName("t6x_" + s));
  }

  @Test
  void pbkdf2PasswordAndTermSourceAreTakenAsGiven() throws Exception
  {
    String s = Long.toString(System.nanoTime());
    DataIntegration di = newIntegration(s);
    Log log = DataIntegrationLogFactory.getInstanceByDataIntegration(di);

    // a password hashed with PBKDF2, a type the handler stores with its prefix
    UserPersistOperation u = new UserPersistOperation();
    u.getBatchUid().set("t6k_" + s);
    u.getUsername().set("t6k_" + s);
    u.getFirstName().set("Kim");
    u.getLastName().set("Hashed");
    u.getPassword().set("c2FsdA==$aGFzaA==");
    u.getPasswordEncryptType().set("PBKDF2");
    u.getDataSourceBatchUid().set("T6DS_" + s);
    run(u, log);
    assertEquals("{PBKDF2}c2FsdA==$aGFzaA==", UserDbLoader.Default.getInstance().loadByUserName("t6k_" + s).getPassword());

    TermPersistOperation t = new TermPersistOperation();
    t.getBatchUid().set("t6t_" + s);
    t.getName().set("Term " + s);
    t.getSourcedidSource().set("registrar");
    t.getDuration().set(Term.TermDuration.CONTINUOUS);
    t.getDataSourceBatchUid().set("T6DS_" + s);
    run(t, log);
    assertEquals("registrar", TermManagerFactory.getInstance().loadBySourcedidId("t6t_" + s).getSourcedidSource());
  }

  @Test
  void basicCredentialsWithAColonInThePasswordAreAccepted() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    DataIntegration di = new DataIntegration();
    di.setName("T6 auth " + s);
    di.setTypeHandle("t6-auth-" + s);
    di.setGuid("t6g-" + s);
    di.setAuthPassword("pass:word");
    DataIntegrationManagerFactory.getInstance().saveDataIntegration(di);

    String header = "Basic " + Base64.getEncoder().encodeToString(("t6g-" + s + ":pass:word").getBytes(StandardCharsets.UTF_8));
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals("getHeader") && "Authorization".equals(args[0]) ? header : null);
    HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> null);
    assertEquals(di.getId(), DataIntegrationAuthenticatorFactory.getAuthenticator().authenticate(req, res).getId());
  }

  /**
   * A plug-in's SIS object type: a person is a map, each user attribute its value under that name.
   */
  public static class PersonType implements DataIntegrationSISObjectType
  {
    public String getType() { return "t6person"; }
    public String getDisplayName() { return "Person"; }
    public List<DataIntegrationDocument> getDocumentation() { return Collections.emptyList(); }
    public List<MappingScriptMetadata> getMappingScriptMetadata() { return Collections.emptyList(); }
    public List<MappingScriptMetadata> getMappingScriptMetadata(DataIntegration integration) { return Collections.emptyList(); }
    public String getMappingScript(String scriptName) { return "data.get('" + scriptName + "')"; }
    public Map<String, DataIntegrationAttributeMapping> getDefaultAttributeMappings(String learnType, DataIntegration integration)
    {
      Map<String, DataIntegrationAttributeMapping> result = new HashMap<String, DataIntegrationAttributeMapping>();
      for (String name : List.of("batchUid", "username", "firstName", "lastName", "password", "dataSourceBatchUid"))
      {
        DataIntegrationAttributeMapping m = new DataIntegrationAttributeMapping();
        m.setAttributeName(name);
        m.setScriptName(name);
        m.setUpdatedOnChange(true);
        result.put(name, m);
      }
      return result;
    }
  }

  @Test
  void mappedSisObjectBecomesAUser() throws Exception
  {
    String s = Long.toString(System.nanoTime());
    DataIntegration di = newIntegration(s);
    // the integration's type is handled by an available plug-in, which registers its SIS object type
    PlugIn pin = new PlugIn();
    pin.setName("Feed plug-in");
    pin.setVendorId("t6v" + s);
    pin.setVendorName("Vendor");
    pin.setHandle("feed");
    pin.setVersion(new Version(1, 0, 0, 0));
    pin.setStatus(PlugIn.Status.AVAILABLE);
    PlugInDbPersister.Default.getInstance().persist(pin);
    PlugInManagerFactory.getInstance().reInit();
    DataIntegrationHandler handler = new DataIntegrationHandler();
    handler.setName("Feed " + s);
    handler.setTypeHandle(di.getTypeHandle());
    handler.setPluginsId(pin.getId());
    DataIntegrationHandlerManagerFactory.getInstance().saveHandlerAndCustomLinks(handler, Collections.emptyList());
    ((ExtensionRegistryExtender) ExtensionRegistryFactory.getInstance()).addExtension(new ExtensionImplTemplate(
        "t6", "person" + s, PersonType.class.getName(), DataIntegrationSISObjectType.EXTENSION_POINT, true, false));

    // the person's secondary roles are not fed, its user is
    DataIntegrationObjectMappingManager mappings = DataIntegrationObjectMappingManagerFactory.getInstance();
    DataIntegrationObjectMapping roles = new DataIntegrationObjectMapping();
    roles.setDataIntegrationId(di.getId());
    roles.setSisObjectType("t6.person" + s);
    roles.setLearnObjectType(SecondaryInstRolesLearnObjectType.TYPE);
    roles.setInsertSupport(DataIntegrationObjectMapping.InsertSupport.None);
    roles.setDeleteSupport(DataIntegrationObjectMapping.DeleteSupport.None);
    mappings.saveMapping(roles);
    DataIntegrationObjectMapping om = new DataIntegrationObjectMapping();
    om.setDataIntegrationId(di.getId());
    om.setSisObjectType("t6.person" + s);
    om.setLearnObjectType(UserLearnObjectType.TYPE);
    om.setInsertSupport(DataIntegrationObjectMapping.InsertSupport.SmartUpdate);
    om.setDeleteSupport(DataIntegrationObjectMapping.DeleteSupport.Purge);
    mappings.saveMapping(om);

    mappings.persistSISObject("t6.person" + s, Map.of("batchUid", "t6p_" + s, "username", "t6p_" + s,
        "firstName", "Grace", "lastName", "Mapped", "password", "secret", "dataSourceBatchUid", "T6DS_" + s), di);
    assertEquals("Grace", UserDbLoader.Default.getInstance().loadByUserName("t6p_" + s).getGivenName());
    assertEquals(UserLearnObjectType.TYPE,
                 DataIntegrationIdMappingManagerFactory.getInstance().loadMapping("t6.person" + s, UserLearnObjectType.TYPE, "t6p_" + s).getLearnObjectType());
  }

  @Test
  void aMappingMovedToAnotherSisObjectTypeLeavesTheOldTypesList() throws Exception
  {
    String s = Long.toString(System.nanoTime());
    DataIntegration di = newIntegration(s);
    DataIntegrationObjectMappingDAO dao = new DataIntegrationObjectMappingDAO();
    DataIntegrationObjectMapping om = new DataIntegrationObjectMapping();
    om.setDataIntegrationId(di.getId());
    om.setSisObjectType("t6.a" + s);
    om.setLearnObjectType(UserLearnObjectType.TYPE);
    om.setInsertSupport(DataIntegrationObjectMapping.InsertSupport.SmartUpdate);
    om.setDeleteSupport(DataIntegrationObjectMapping.DeleteSupport.Purge);
    dao.persist(om);
    assertEquals(1, dao.loadByDataIntegrationAndSISObjectType(di.getId(), "t6.a" + s).size());

    om.setSisObjectType("t6.b" + s);
    dao.persist(om);
    assertEquals(0, dao.loadByDataIntegrationAndSISObjectType(di.getId(), "t6.a" + s).size());
    assertEquals(1, dao.loadByDataIntegrationAndSISObjectType(di.getId(), "t6.b" + s).size());
  }

  @Test
  void aNodeNameIgnoredOnUpdateIsKept() throws Exception
  {
    String s = Long.toString(System.nanoTime());
    DataIntegration di = newIntegration(s);
    Log log = DataIntegrationLogFactory.getInstanceByDataIntegration(di);
    String root = NodeManagerFactory.getHierarchyManager().loadRootNode().getIdentifier();
    NodePersistOperation create = new NodePersistOperation();
    create.getBatchUid().set("t6n_" + s);
    create.getParentBatchUid().set(root);
    create.getName().set("Faculty");
    create.getDataSourceBatchUid().set("T6DS_" + s);
    run(create, log);

    // the feed keeps the stored name on update; the description still changes
    NodePersistOperation update = new NodePersistOperation();
    update.setIgnoreOnUpdateFields(List.of("name"));
    update.getBatchUid().set("t6n_" + s);
    update.getParentBatchUid().set(root);
    update.getName().set("Renamed");
    update.getDescription().set("About it");
    update.getDataSourceBatchUid().set("T6DS_" + s);
    run(update, log);
    Node node = NodeManagerFactory.getHierarchyManager().loadNodeByBatchUid("t6n_" + s);
    assertEquals("Faculty", node.getName());
    assertEquals("About it", node.getDescription());
  }
}
