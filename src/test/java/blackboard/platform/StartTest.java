/*
 * Tests platform start-up. One test starts the services in this JVM and checks the installation
 * uid, the persistence service lookup and a course query. The other tests run ApplicationLauncher
 * in a child JVM through launch. They check the exit status and output for a missing services
 * file, missing required flags, the example application, and an application that must not be
 * aborted when it finishes normally.
 */
package blackboard.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.base.InitializationException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.config.ConfigurationService;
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
    // The virtual installation read from the shipped configuration is expected to carry this bb
    // uid.
    assertEquals("bb_bb60", ctx.getVirtualInstallation().getBbUid());
    // The service manager must hand back the same instance as the persistence factory.
    assertSame(PersistenceServiceFactory.getInstance(),
               BbServiceManager.lookupService(blackboard.platform.persistence.PersistenceService.class));
    assertNotNull(CourseDbLoader.Default.getInstance().loadAllCourses());
  }

  /** Runs ApplicationLauncher in its own JVM, checks its exit status and returns its output. */
  private static String launch(int status, String... args) throws Exception
  {
    // Four fixed slots (java binary, -cp, class path, launcher class) come before the caller's
    // arguments. For example, two args give a six-element array.
    String[] cmd = new String[args.length + 4];
    cmd[0] = System.getProperty("java.home") + "/bin/java";
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = ApplicationLauncher.class.getName();
    System.arraycopy(args, 0, cmd, 4, args.length);
    // Standard error is merged into standard output, so error messages land in the returned text.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // All output is read before waitFor, so the child cannot stall on a full pipe while the test
    // waits for it to exit.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The output is the assertion message, so a wrong status shows what the child printed.
    assertEquals(status, p.waitFor(), out);
    return out;
  }

  @Test
  void aMissingServicesFileOrApplicationEndsTheLauncherWithItsMessage() throws Exception
  {
    String missing = TestPlatform.SERVICES + ".missing";
    // In-process, init on a missing services file throws InitializationException.
    assertThrows(InitializationException.class, () -> new ServiceManagerImpl().init(missing));
    // The launcher reports the same failure with exit status 255 and a one-line message.
    String out = launch(255, "-S", missing, "-A", "blackboard.example.ExampleApplication");
    assertTrue(out.contains("Error running app: Cannot find config file: " + missing), out);
    // No tab-indented "at" lines means no stack trace was printed.
    assertFalse(out.contains("\tat "), out);
    // With -A left out, the launcher names both required flags and exits 255.
    out = launch(255, "-S", TestPlatform.SERVICES, "-V", "localhost");
    assertTrue(out.contains("Flags {-S:Service Configuration File,-A:Application class} required."), out);
    assertFalse(out.contains("\tat "), out);
  }

  @Test
  void applicationLauncherRunsTheExampleInTheSelectedInstallation() throws Exception
  {
    String out = launch(0, "-S", TestPlatform.SERVICES, "-A", "blackboard.example.ExampleApplication", "-V", "localhost");
    // (?s) lets .* cross line breaks, so the expected line may appear anywhere in the output. The
    // course count may be any number.
    assertTrue(out.matches("(?s).*installation bb_bb60 \\(pgsql on localhost\\): [0-9]+ courses.*"), out);
  }

  /** An application that says when it is aborted. */
  public static class AbortReporter implements Application
  {
    /**
     * Nothing to set up; execute succeeds at once and abort only prints a marker.
     */
    public void init(ConfigurationService configService, String[] args)
    {
    }

    public ResultCode execute()
    {
      return ResultCode.SUCCESS;
    }

    public void abort()
    {
      System.out.println("aborted");
    }

    public StatusCode getStatusCode()
    {
      return StatusCode.EXITED;
    }
  }

  @Test
  void anApplicationThatEndsIsNotAbortedAtExit() throws Exception
  {
    // A run that ends normally must exit 0 without printing the abort marker.
    String out = launch(0, "-S", TestPlatform.SERVICES, "-A", AbortReporter.class.getName(), "-V", "localhost");
    assertFalse(out.contains("aborted"), out);
  }
}
