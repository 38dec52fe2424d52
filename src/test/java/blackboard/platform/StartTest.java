package blackboard.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.base.InitializationException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.service.ServiceManagerImpl;
import blackboard.test.TestPlatform;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The start: the service manager starts the shipped installation against PostgreSQL, and
 * ApplicationLauncher runs an application in it.
 */
class StartTest
{
  @Test
  void servicesStartFromTheInstallationAndReadItsDatabase() throws Exception
  {
    Context ctx = TestPlatform.start();
    assertEquals("bb_bb60", ctx.getVirtualInstallation().getBbUid());
    assertSame(PersistenceServiceFactory.getInstance(),
               BbServiceManager.lookupService(blackboard.platform.persistence.PersistenceService.class));
    assertNotNull(CourseDbLoader.Default.getInstance().loadAllCourses());
  }

  @Test
  void aMissingServicesFileFailsTheStart()
  {
    assertThrows(InitializationException.class, () -> new ServiceManagerImpl().init(TestPlatform.SERVICES + ".missing"));
  }

  @Test
  void applicationLauncherRunsTheExampleInTheSelectedInstallation() throws Exception
  {
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), ApplicationLauncher.class.getName(), "-S", TestPlatform.SERVICES,
        "-A", "blackboard.example.ExampleApplication", "-V", "localhost").redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, p.waitFor(), out);
    assertTrue(out.matches("(?s).*installation bb_bb60 \\(pgsql on localhost\\): [0-9]+ courses.*"), out);
  }
}
