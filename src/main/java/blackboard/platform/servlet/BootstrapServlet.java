package blackboard.platform.servlet;

import blackboard.platform.BbServiceManager;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;

/**
 * Servlet used to initialize essential services.<br>
 * This thing initializes the services that don't require a request
 * and then shuts down what it started when the container is coming down.
 */
public class BootstrapServlet extends HttpServlet
{
  /**
   * the return code sent to the OS when service initialization fails.
   */
  public static final int SERVICE_INITIALIZATON_FAILURE = 100;

  /* (non-Javadoc)
   * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
   */
  @Override
  public void init(ServletConfig cfg)
  {
    // intentionally not calling the super's init.
    try
    {
      // Service start-up depends only on system properties, so no request or servlet config is
      // needed here.
      BbServiceManager.initFromSystemProps();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Startup failure stops the whole JVM with code 100, not just this web app.
      System.exit(SERVICE_INITIALIZATON_FAILURE);
    }
  }

  /* (non-Javadoc)
   * @see javax.servlet.GenericServlet#destroy()
   */
  @Override
  public void destroy()
  {
    // Services are shut down before the servlet's own destroy runs.
    BbServiceManager.shutdown();
    super.destroy();
  }
}
