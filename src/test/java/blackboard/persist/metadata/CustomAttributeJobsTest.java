/*
 * Checks that the custom attribute service takes its creation and deletion handler factories from
 * two separate configuration parameters, and that an attribute it deployed can be removed again.
 * The first test builds the service by hand and hands serviceInit a configuration backed only by a
 * Properties object, so the service sees nothing but the two factory class names. It then deletes
 * a bare definition and reads the static counter of the deletion factory. The second test starts
 * the platform, creates a real user attribute through the looked-up service, deletes it, and
 * counts user definitions of that name.
 */
package blackboard.persist.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blackboard.data.user.User;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.service.AttributeCreationHandler;
import blackboard.persist.metadata.service.AttributeCreationHandlerFactory;
import blackboard.persist.metadata.service.AttributeDeletionHandler;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.AttributeDeletionHandlerFactory;
import blackboard.persist.metadata.service.CustomAttributeCreationManager;
import blackboard.persist.metadata.service.impl.CustomAttributeCreationManagerService;
import blackboard.platform.BbServiceManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.test.TestPlatform;

import java.lang.reflect.Proxy;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The custom attribute service: the handler factories that create and remove an attribute.
 */
class CustomAttributeJobsTest
{
  /** Gives creation steps only. */
  public static class CreateOnly implements AttributeCreationHandlerFactory
  {
    /**
     * Returns no handler; this class is there so the create_handlers parameter names a different
     * class from the delete_handlers one.
     */
    public AttributeCreationHandler getCreateHandler(AttributeDefinition definition)
    {
      return null;
    }
  }

  /** Gives removal steps only, counting the removals run. */
  public static class DeleteOnly implements AttributeDeletionHandlerFactory
  {
    /**
     * Static because the service is given only the class name, so the assertion can reach the
     * count only through the class and not through an instance.
     */
    static int _removed;

    public AttributeDeletionHandler getDeleteHandler(AttributeDefinition definition)
    {
      // The lambda is the handler itself: each run of it adds one to _removed, so after one
      // deletion the count is 1.
      return () -> _removed++;
    }
  }

  @Test
  void creationAndDeletionHandlerFactoriesAreConfiguredApart() throws Exception
  {
    Properties props = new Properties();
    props.setProperty("blackboard.service.customattcreationmanager.param.create_handlers", CreateOnly.class.getName());
    props.setProperty("blackboard.service.customattcreationmanager.param.delete_handlers", DeleteOnly.class.getName());
    // Every method called on the proxy returns props.getProperty(a[0], a[1]), whatever the
    // method's name, so it only serves calls whose first two arguments are the key and a default
    // string; a call with no arguments gets a null array and fails on a[0].
    ConfigurationService config = (ConfigurationService) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { ConfigurationService.class }, (proxy, m, a) -> props.getProperty((String) a[0], (String) a[1]));
    CustomAttributeCreationManagerService service = new CustomAttributeCreationManagerService();
    // serviceInit must come first, because it is where the two parameters are read; deleting
    // without it would not see DeleteOnly.
    service.serviceInit(config);
    // An empty definition is enough here: only the counting handler runs, and the assertion shows
    // it ran exactly once.
    service.deleteAttributeDefinition(new BasePropertyDefinition());
    assertEquals(1, DeleteOnly._removed);
  }

  @Test
  void theServiceRemovesACustomAttributeItDeployed() throws Exception
  {
    TestPlatform.start();
    CustomAttributeCreationManager m = (CustomAttributeCreationManager) BbServiceManager
        .lookupService(CustomAttributeCreationManager.class);
    // Keeps the name short: nanoTime 123456789012 % 100000000 gives 56789012, so the name is
    // "T4R56789012".
    String n = "T4R" + System.nanoTime() % 100000000;
    BasePropertyDefinition d = m.createCustomDefinition(n, "Removed", User.DATA_TYPE,
        PropertyAttributeDefinition.ValueType.ShortString, "", false, false, true);
    m.deleteAttributeDefinition(d);
    // Zero definitions with this name after deleteAttributeDefinition shows the removal reached
    // the user's custom definitions.
    assertEquals(0, AttributeDefinitionManagerFactory.getInstance().getCustomDefinitions(User.DATA_TYPE).stream()
        .filter(c -> c.getName().equals(n)).count());
  }
}
