package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Acts as a container to execute a specified Application implementation.
 * Managed services are initialized before the application is initialized and
 * executed.
 * <p>
 * The format for the starting command is:
 * <p>
 * <code>java blackboard.platform.ApplicationLauncher -S service_definition_file_path -A application_class_name [-V hostname] [-B bbuid] [-C app_definition_file_path] [-P password] [-L on|off]</code>
 * <ul>
 * <li>-S - Required, Configuration file containing managed services
 * <li>-A - Required, Specifies the class to execute. It needs to be
 * fully qualified.
 * <li>-V - Optional, A host name representing the context for which the
 * application needs to run. If the host provided is invalid an exception
 * is thrown and the application does not run.
 * <li>-B - Optional, bbuid of the virtual installation used as context.
 * <li>-C - Optional, Configuration file needed by the managed application.
 * <li>-P - Optional, Password.
 * <li>-L - on/off [on is default]; passed to the service manager when managed
 * services are loaded.
 * </ul>
 */
public class ApplicationLauncher
{

  /**
   * Every letter takes a value, per the trailing colons.
   */
  public static final String PARSE_ARGS = "S:A:C:V:P:B:L:";

  /**
   * If Flags are invalid report it.
   */
  public static final String ERROR_MSG = "Invalid parameter list provided.{0}"
      + "Flags {1} required." + "{0}" + "Flags {2} optional." + "{0}"
      + "Provided {3}" + "{0}" + "Review documentation.";

  /**
   * Launch an application with service startup
   * 
   * @param args
   *          listed as flag for the command line switch.
   */
  public static void main(String[] args)
  {
    LongOpt[] long_options = new LongOpt[0];
    // Getopt gets a copy, so the original args stay intact for the pass-through list below.
    Getopt opt = new Getopt("ParseArgs", getArrayCopy(args), PARSE_ARGS,
        long_options);
    // Unknown flags are ignored silently; the switch has no default branch.
    opt.setOpterr(false);
    int c;

    Boolean doLevelChecking = Boolean.TRUE;

    System.out.println();

    String applicationConfig;
    String applicationClass;
    String serviceConfig;
    String host;
    String bbuid;
    String pwd;

    applicationConfig = null;
    applicationClass = null;
    serviceConfig = null;
    bbuid = null;
    pwd = null;
    host = null;

    while ((c = opt.getopt()) != -1)
    {
      switch (c)
      {

        case 'A':
          applicationClass = opt.getOptarg();
          break;

        case 'B':
          bbuid = opt.getOptarg();
          break;

        case 'C':
          applicationConfig = opt.getOptarg();
          break;

        case 'L':
          String state = opt.getOptarg();
          // Any value other than "off" keeps level checking on.
          if (state.equalsIgnoreCase("off"))
          {
            doLevelChecking = Boolean.FALSE;
          }
          break;

        case 'P':
          pwd = opt.getOptarg();
          break;

        case 'S':
          serviceConfig = opt.getOptarg();
          break;

        case 'V':
          host = opt.getOptarg();
          break;
      }
    }

    // remove the -L [on | off] flag and value from the args
    List<String> passThruArgs = new ArrayList<String>();

    for (int i = 0; i < args.length; i++)
    {
      // Drops "-L" and the token after it; all other flags, including -S and -A, reach the
      // application.
      if (!args[i].equals("-L"))
        passThruArgs.add(args[i]);
      else
        i++;
    }

    ResultCode rCode = ResultCode.FAILURE;
    
    try
    {
      if (serviceConfig == null || applicationClass == null)
      {
        String req = "{-S:Service Configuration File,-A:Application class}";
        String optional = "{-V:Virtual Host,-B:BbUid Key," 
                          + "-C:Application Configuration File,-P:Password,-L:on/off}";
        // The password is masked so it never appears in the error text.
        String provided = "-S " + serviceConfig + " -A " + applicationClass
            + " -V " + host + " -B " + bbuid + " -C " + applicationConfig
            + " -P " + (pwd == null ? null : "****");

        Object[] msgVals = { PlatformUtil.EOL(), req, optional, provided };
        String msg = MessageFormat.format(ERROR_MSG, msgVals);
        throw new InitializationException(msg);
      }

      // init BbServiceManager from the configuration file specified
      Properties bbprops = new Properties();
      addSetting(bbprops, "remote.access.domain", host);
      addSetting(bbprops, "remote.access.password", pwd);

      // Services must start before the application class is loaded and the context is set, since
      // those use the service factories.
      BbServiceManager.init(serviceConfig, bbprops, doLevelChecking
          .booleanValue());

      File aConfig = null;
      if (applicationConfig != null)
      {
        aConfig = new File(applicationConfig);
      }
      Application app = (Application) Class.forName(applicationClass)
          .newInstance();

      if (aConfig != null)
      {
        ConfigurationServiceFactory.getInstance().addCustomProperties(
            applicationConfig, aConfig, false);
      }

      // Context is set before init so the application initializes within the chosen host.
      setRunningContext(host, bbuid);

      setContextApplicationName(applicationClass);

      app.init(ConfigurationServiceFactory.getInstance(), passThruArgs
          .toArray(new String[] {}));

      // Initialize the Managed OS interrupt
      ManagedOSInterrupt mi = new ManagedOSInterrupt(app);
      Thread interruptThread = new Thread(mi);
      // The shutdown hook calls abort, so an OS interrupt during execute can stop the application.
      Runtime.getRuntime().addShutdownHook(interruptThread);

      try
      {
        rCode = app.execute();
      }
      finally
      {
        try
        {
          Runtime.getRuntime().removeShutdownHook(interruptThread);
        }
        catch (IllegalStateException ise)
        {
          // shutdown is already in progress; the hook runs as part of it
        }
        // Runs whether or not execute throws, so the context is always released.
        releaseRunningContext(host, bbuid);
      }
    }
    catch (InitializationException ie)
    {
      // This assumes the enum constant holds error state, which is shared across uses.
      rCode.setError(ie);
    }
    catch (Throwable t)
    {
      rCode.setError(t);
    }
    finally
    {
      Log log = null;
      String logFileName = "";
      try
      {
        // The log service may be unavailable if startup failed; then only console output is used.
        if (BbServiceManager.isServiceInitialized(LogService.class.getName()))
        {
          log = LogServiceFactory.getInstance();
          logFileName = log.getLogFileName();
        }
      }
      catch (RuntimeBbServiceException re)
      {
        // do nothing
      }

      if (rCode != ResultCode.SUCCESS && log != null
          && rCode.getError() != null)
      {
        System.out.println(rCode.getError().getLocalizedMessage());
        System.out.println("Review log " + logFileName + " for details");
        log.logError(rCode.getError().getLocalizedMessage(), rCode.getError());
      }
      else if (rCode.getError() != null)
      {
        System.out.println("Error running app: "
            + rCode.getError().getLocalizedMessage());
      }
      else if (StringUtil.notEmpty(rCode.getMessage()))
      {
        System.out.println(rCode.getMessage());
      }
      
      // Runs on every path, success or failure, before the exit code is reported.
      BbServiceManager.shutdown();
    }

    // The exit status comes from the result code, so callers and scripts can tell success from
    // failure.
    System.exit(rCode.getExitStatus());

  }

  /**
   * Stores the application class name as an attribute of the current context.
   * 
   * @param applicationClass
   */
  private static void setContextApplicationName(String applicationClass)
  {
    try
    {
      ContextManager cm = ContextManagerFactory.getInstance();
      cm.getContext().setAttribute(APPLICATION_NAME, applicationClass);
    }
    catch (Exception e)
    {
      // Failure to record the name is deliberately ignored; the application runs without it.
      ;
    }
  }

  public static final String APPLICATION_NAME = "ApplicationLauncher.applicationName";

  /**
   * Adds the labeled setting to props provided it is not null.
   */
  private static void addSetting(Properties props, String label, String value)
  {
    if (value == null)
      return;
    props.setProperty(label, value);
  }

  /**
   * Releases the current context when a host was provided.
   * 
   * @param host
   *          The valid host
   * @param bbuid
   *          The bbuid key
   */
  private static void releaseRunningContext(String host, String bbuid)
  {
    ContextManager cMgr = null;
    // Releases whenever a host was given, since a context is set for any host.
    if (StringUtil.isEmpty(host) == false)
    {
      cMgr = ContextManagerFactory.getInstance();
      cMgr.releaseContext();
      return;
    }
    
  }

  /**
   * Sets a context based on the hostName provided
   * 
   * @param hostName
   *          A name of a host used to establish context.
   * @throws InitializationException
   *           If hostname is invalid.
   */
  private static void setRunningContext(String hostName, String bbuid) throws InitializationException
  {
    VirtualInstallationManager vMgr = null;
    ContextManagerServerImpl cMgr = null;
    if (hostName != null && hostName.length() != 0)
    {
      VirtualHost vHost = null;
      VirtualInstallation vInst = null;
      cMgr = (ContextManagerServerImpl) ContextManagerFactory.getInstance();
      // we may be in legacy mode where this host corresponding to a bbuid does not exist
      try
      {
        vMgr = VirtualInstallationManagerFactory.getInstance();
        if (bbuid != null)
        {
          // A bbuid takes precedence over the host name for choosing the installation.
          vInst = vMgr.getVirtualInstallationByBbuid(bbuid); 
        }
        if (vInst == null)
        {
          vHost = vMgr.getVirtualHost(hostName);
        }
      }
      catch (Throwable exc)
      {
        // If the installation lookup fails, the context falls back to the bare host name.
        cMgr.setContext(hostName);
        return;
      }
      // if either of these succeed virtual installation infrastructure
      // is up and we can continue
      if (vInst == null && vMgr.hasVirtualHost(hostName) == false)
      {
        throw new InitializationException("Host provided is invalid. [ "+hostName+" ]");
      }
      
      if (vInst != null)
      {
        cMgr.setContext(vInst);
      }
      else
      {
        // The host is used when no installation was found for the bbuid.
        cMgr.setContext(vHost);
      }
    }
  }

  /**
   * Returns a copy of the given array.
   * 
   * @param args
   * @return a new array with the same elements
   */
  private static String[] getArrayCopy(String[] args)
  {
    String[] tmp = new String[args.length];
    System.arraycopy(args, 0, tmp, 0, args.length);
    return tmp;
  }

  /**
   * Inner class for handling OS interrupts.
   */
  private static class ManagedOSInterrupt implements Runnable
  {

    private Application _app;

    protected ManagedOSInterrupt(Application app)
    {
      _app = app;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
      // Runs on a shutdown hook thread, concurrently with execute.
      _app.abort();
    }
  }
}
