package blackboard.test;

import blackboard.platform.BbServiceManager;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.io.File;

/**
 * Starts the platform once per test JVM from the shipped installation (blackboard/config, on the
 * PostgreSQL databases of src/main/resources/schema/pgsql/create-databases.sh) and sets the calling
 * thread's context to the installation of this machine's host name, localhost.
 */
public final class TestPlatform
{
  public static final String SERVICES = new File("blackboard/config/service-config.properties").getAbsolutePath();

  private TestPlatform()
  {
  }

  public static synchronized Context start() throws Exception
  {
    BbServiceManager.init(SERVICES);
    return ContextManagerFactory.getInstance().setContext(
        VirtualInstallationManagerFactory.getInstance().getVirtualHost("localhost"));
  }
}
