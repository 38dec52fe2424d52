package blackboard.platform.service;

import blackboard.base.InitializationException;
import blackboard.platform.BbServiceException;
import blackboard.platform.BbServiceManager;
import blackboard.platform.CorePlatformService;
import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.LicenseUtil;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManager;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.log.impl.SystemLogger;
import blackboard.platform.monitor.impl.MonitorSupport;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.ExecutorUtil;
import blackboard.util.IOUtil;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Default implementation of the ServiceManager interface.
 */
public class ServiceManagerImpl implements ServiceManager
{
  /**
   * Name of parameter in config which specifies the config service implementation.
   */
  private static final String CONFIG_SERVICE = "blackboard.service.impl.config";

  /**
   * If true, this will allow Blackboard to start even if there is an inconsistency
   * in the version between the configuration file and the information in the database.
   */
  private static final String RELEASE_VERSION_OVERRIDE = "system.release.validation.override";

  /**
   * Relative path of the config service properties file used as a fallback when the
   * service config file could not be found.
   */
  private static final String EMBEDDED_CONFIG = "config/service-config-embedded.properties";

  /**
   * Relative path of the license file, looked up in the installation directory first and
   * on the classpath otherwise.
   */
  private static final String LICENSE_FILE = "config/license/blackboard-license.xml";

  /**
   * Parameter key used to decide whether to log diagnostic information when starting services.
   */
  private static final String VERBOSE_LOGGING = "blackboard.service.general.verboseLogging";

  /**
   * Map containing names and implementations of all loaded services.
   */
  private final Map<String, ServiceImplWrapper> _services = Collections.synchronizedMap(new LinkedHashMap<String, ServiceImplWrapper>());

  /**
   * If true, diagnostic messages will be logged during service startup. It is set via the
   * blackboard.service.general.verboseLogging parameter in the config file.
   */
  private boolean _verboseLogging;

  /**
   * Instance of the configuration service implementation.
   */
  private ConfigurationService _config;

  /**
   * True if the services are initialized and ready to use.
   */
  private boolean _initialized = false;

  /**
   * Current state of the service framework.
   */
  private BbServiceManager.State STATE = BbServiceManager.State.INITIALIZING;

  /**
   * The license manager created from the license file.
   */
  private LicenseManager _licenseManager;

  private final Log LOG = new SystemLogger();

  /**
   * Flag to determine whether we are allowed to initialize this manager. See the setter method
   * for full details.
   */
  private boolean _allowInitialization = true;

  /**
   * Returns true if the specified service is initialized and ready to use.
   */
  @Override
  public boolean isServiceInitialized(String serviceName)
  {
    // This is true as soon as a service is registered, which happens before it is started, so it
    // does not mean serviceStartup has run.
    return _services.containsKey(serviceName);
  }

  @Override
  public BbServiceManager.State getState()
  {
    return STATE;
  }

  /**
   * Initializes the framework by reading the system property 'bbservices_config'
   * to find the configuration file.
   * @throws InitializationException if an error occurs reading the file or parsing the values.
   */
  @Override
  public void initFromSystemProps() throws InitializationException
  {
    String configPath = System.getProperty("bbservices_config", null);
    init(configPath);
  }

  /**
   * Initializes the framework using the configuration file specified by the caller.
   *
   * @param serviceConfigFilePath the file to read configuration parameters from.
   * @throws InitializationException if there is an error with the configuration file, the creation
   *    of any of the services, or during startup.
   */
  @Override
  public void init(String serviceConfigFilePath) throws InitializationException
  {
    init(serviceConfigFilePath, true);
  }

  /**
   * Initializes the framework using the configuration file specified by the caller.
   *
   * @param serviceConfigFilePath the file to read configuration parameters from.
   * @param validateReleaseLevel whether the version in the database and the version of the jar
   *    files currently deployed need to match for the server to start.
   * @throws InitializationException if there is an error with the configuration file, the creation
   *    of any of the services, or during startup.
   */
  @Override
  public void init(String serviceConfigFilePath, boolean validateReleaseLevel) throws InitializationException
  {
    if (_initialized) {
      return;
    }
    // This read is strict: a non-empty path that cannot be opened fails here with
    // InitializationException, before the embedded fallback of the other overload is reached. The
    // loaded values are then passed on as caller overrides, so the file is read a second time.
    Properties bbProps = readPropertiesFromFile(serviceConfigFilePath);
    init(serviceConfigFilePath, bbProps, validateReleaseLevel);
  }

  private Properties readPropertiesFromFile(String serviceConfigFilePath) throws InitializationException
  {
    BufferedInputStream in = null;
    try {
      Properties bbProps = new Properties();
      // only try to load the file if a path was given.
      if (StringUtil.notEmpty(serviceConfigFilePath)) {
        in = new BufferedInputStream(new FileInputStream(serviceConfigFilePath));
        bbProps.load(in);
      }
      return bbProps;
    }
    catch (IOException ioe) {
      // A missing or unreadable file becomes an InitializationException, while an empty or null
      // path yields empty properties.
      throw new InitializationException("BbServiceManager init() failed: " + ioe.getMessage(), ioe);
    }
    finally {
      IOUtil.silentClose(in);
    }
  }

  /**
   * Initializes the framework using the configuration specified by the caller.
   *
   * @param serviceConfigFilePath the file to read configuration parameters from. If null
   *    or not found, the embedded configuration file will be used to configure the services.
   * @param config a user specified set of parameters. These will be combined with the properties
   *    from the specified file prior to initializing services.
   * @throws InitializationException if there is an error with the configuration file, the creation
   *    of any of the services, or during startup.
   */
  @Override
  public void init(String serviceConfigFilePath, Properties config) throws InitializationException
  {
    init(serviceConfigFilePath, config, true);
  }

  /**
   * Initializes the framework using the configuration specified by the caller.
   *
   * @param serviceConfigFilePath the file to read configuration parameters from. If null
   *    or not found, the embedded configuration file will be used to configure the services.
   * @param config a user specified set of parameters. These will be combined with the properties
   *    from the specified file prior to initializing services.
   * @param validateReleaseLevel whether the version in the database and the version of the jar
   *    files currently deployed need to match for the server to start.
   * @throws InitializationException if there is an error with the configuration file, the creation
   *    of any of the services, or during startup.
   */
  @Override
  public void init(String serviceConfigFilePath, Properties config, boolean validateReleaseLevel)
      throws InitializationException
  {
    if (_initialized) {
      return;
    }
    File blackboardRootDir = getBbRootDir(serviceConfigFilePath);
    Properties bbProps = readPropertiesFromFileOrStream(serviceConfigFilePath, config);
    init(blackboardRootDir, bbProps, validateReleaseLevel);
  }

  private Properties readPropertiesFromFileOrStream(String serviceConfigFilePath, Properties config)
      throws InitializationException
  {
    BufferedInputStream in = null;
    try {
      Properties bbProps = new Properties();
      File serviceFile = null;
      if (StringUtil.notEmpty(serviceConfigFilePath)) {
        serviceFile = new File(serviceConfigFilePath);
      }
      // With no path, or a path that does not exist, the embedded config on the classpath is used.
      // If that resource is also absent, the result holds only the caller's properties.
      if (serviceFile == null || !serviceFile.exists()) {
        InputStream is = BbServiceManager.class.getClassLoader().getResourceAsStream(EMBEDDED_CONFIG);
        if (is != null) {
          in = new BufferedInputStream(is);
        }
      }
      else {
        in = new BufferedInputStream(new FileInputStream(serviceConfigFilePath));
      }
      if (in != null) {
        bbProps.load(in);
      }
      // if user gave us some config then go with it and
      // override what we got from the file or the embedded.
      bbProps.putAll(config);
      return bbProps;
    }
    catch (IOException ioe) {
      throw new InitializationException("BbServiceManager init() failed: " + ioe.getMessage(), ioe);
    }
    finally {
      IOUtil.silentClose(in);
    }
  }

  /**
   * Initializes the framework using the specified blackboard root directory and configuration.
   *
   * @param blackboardRootDir the root directory to use as the blackboard directory.
   * @param config a user specified set of parameters. These will be combined with the properties
   *    from the specified file prior to initializing services.
   * @throws InitializationException if there is an error with the configuration file, the creation
   *    of any of the services, or during startup.
   */
  @Override
  public void init(File blackboardRootDir, Properties config) throws InitializationException
  {
    init(blackboardRootDir, config, true);
  }

  /**
   * Initializes the framework using the specified blackboard root directory and configuration.
   *
   * @param blackboardRootDir the root directory to use as the blackboard directory.
   * @param config a user specified set of parameters. These will be combined with the properties
   *    from the specified file prior to initializing services.
   * @param validateReleaseLevel whether the version in the database and the version of the jar
   *    files currently deployed need to match for the server to start.
   * @throws InitializationException if there is an error with the configuration file, the creation
   *    of any of the services, or during startup.
   */
  @Override
  public void init(File blackboardRootDir, Properties config, boolean validateReleaseLevel)
      throws InitializationException
  {
    // The flag is set before any work so that registerService and lookupService, which call
    // initFromSystemProps when the manager is not initialized, do not start a nested startup while
    // this one is running.
    setInitialized(true);

    try {
      // This is read first so that the diagnostic messages below follow the setting. Only "true",
      // in any letter case, turns it on.
      _verboseLogging = "true".equalsIgnoreCase(config.getProperty(VERBOSE_LOGGING, "false"));

      logDiagnosticEvent("ServiceManagerImpl: Starting service framework");
      logSystemProperties();

      initServices(blackboardRootDir, config);

      // check that the deployed release matches the database release, unless overridden.
      if (validateReleaseLevel && !XmlUtil.parseBoolean(config.getProperty(RELEASE_VERSION_OVERRIDE))) {
        // This runs after initServices because it looks up ContextManager among the registered
        // services.
        validateReleaseLevelCompatibility();
      }

      // The state moves from INITIALIZING to STARTING to AVAILABLE. Shutdown sets STOPPING, and
      // nothing here moves it back.
      STATE = BbServiceManager.State.STARTING;
      startServices(config);
      STATE = BbServiceManager.State.AVAILABLE;
      logDiagnosticEvent("ServiceManagerImpl: Finished starting service framework");
    }
    catch (Throwable t) {
      // On any failure the partly built framework is shut down. Shutdown clears the registry and
      // resets the initialized flag, so a later init call starts over. Errors from the shutdown
      // itself are dropped so that the original cause is what gets thrown.
      try {
        LOG.logError("Exception during Service Initialization", t);
        shutdown();
      }
      catch (Exception e) {
        // rethrow the original exception.
      }
      ExceptionUtil.checkForThreadDeath(t);
      throw new InitializationException("Error initializing Blackboard services: " + t.getMessage(), t);
    }
  }

  private synchronized void setInitialized(boolean initialized) throws InitializationException
  {
    if (_initialized) {
      return;
    }

    // This is only checked while the manager is not yet initialized; once it is initialized, later
    // calls return without consulting this flag.
    if (!_allowInitialization) {
      throw new InitializationException(
          "May not initialize service manager from within a test class constructor");
    }

    _initialized = initialized;
  }

  /**
   * Creates and initializes all of the individual services.
   * @throws BbServiceException if there is an error locating any service
   * @throws InitializationException if there is an error during initialization
   */
  private void initServices(File blackboardRootDir, Properties config)
    throws BbServiceException, InitializationException
  {
    // pull out the config service information
    initConfigService(blackboardRootDir, config);

    // now that we have a way to read configuration files, retrieve the license
    // file.
    initLicenseManager();

    // Services are registered in the same init-level order that startServices uses to start them.
    // Registering a singleton already creates it and calls serviceInit; serviceStartup only comes
    // later.
    List<String> serviceKeys = new ServiceConfigUtil(config).getServiceKeysByInitLevel();

    for (String serviceKey : serviceKeys) {
      // NOTE: services are only instantiated and registered here; they are
      // started later in startServices().
      doInitService(config, serviceKey);
    }
  }

  // NOTE: We are not going to 'startup' the configured ConfigurationService.
  private void initConfigService(File blackboardRootDir, Properties config)
    throws BbServiceException, InitializationException
  {
    // The configuration service is registered and given configServiceInit before any other service
    // is registered, since registering a singleton immediately calls its serviceInit with
    // ConfigurationServiceFactory.getInstance(). It is not started here; startServices starts it
    // after all other services.
    logDiagnosticEvent("ServiceManagerImpl: Initializing config service");

    // the configuration service implementation class named in the config.
    String configServiceImpl = config.getProperty(CONFIG_SERVICE);

    // register this service and get the instance we can revieve calls to.
    registerService(ConfigurationService.class.getName(), configServiceImpl);

    ServiceImplWrapper impl = _services.get(ConfigurationService.class.getName());
    if (impl == null) {
      throw new InitializationException("Internal error creating configuration service.");
    }

    _config = (ConfigurationService) impl.getImplInstance();
    _config.configServiceInit(blackboardRootDir, config);
  }

  private void initLicenseManager() throws InitializationException
  {
    logDiagnosticEvent("ServiceManagerImpl: Initializing license service");

    // This needs _config, so it must run after initConfigService. A license file under the
    // Blackboard directory wins over the classpath copy; for example, a root of /opt/blackboard
    // gives /opt/blackboard/config/license/blackboard-license.xml.
    File licenseFile = new File(_config.getBlackboardDir(), LICENSE_FILE);
    if (licenseFile.exists()) {
      _licenseManager = LicenseManagerFactory.newInstance(licenseFile);
    }
    else {
      // load the license embedded on the classpath as a stream.
      InputStream licenseStream = BbServiceManager.class.getClassLoader().getResourceAsStream(LICENSE_FILE);
      _licenseManager = LicenseManagerFactory.newInstance(licenseStream, true);
    }
  }

  /**
   * Start each individual service. Services are started in the order indicated in the config file.
   * @param config
   * @throws BbServiceException if there is an error locating any service
   * @throws InitializationException if there is an error during initialization
   */
  private void startServices(Properties config) throws BbServiceException, InitializationException
  {
    List<String> serviceKeys = new ServiceConfigUtil(config).getServiceKeysByInitLevel();

    for (String serviceKey : serviceKeys) {
      doStartService(config, serviceKey);
    }

    // The configuration service is started only after every registered singleton, and the executor
    // is started last.
    startConfigService();
    startExecutorService();
  }

  private void startConfigService() throws BbServiceException
  {
    logDiagnosticEvent("ServiceManagerImpl: Starting config service");

    _config.serviceStartup();
  }

  private void startExecutorService()
  {
    logDiagnosticEvent("ServiceManagerImpl: Starting executor service");

    ExecutorUtil.init();
  }

  private void doStartService(Properties config, String serviceKey) throws InitializationException
  {
    logDiagnosticEvent("ServiceManagerImpl: Starting %s service", serviceKey);

    String serviceName = getServiceName(config, serviceKey);
    try {
      ServiceImplWrapper wrapper = _services.get(serviceName);

      // only start up the singletons.
      if (!wrapper.isSingleton()) {
        // Non-singletons have no shared instance; each lookup creates, initializes and starts its
        // own, so nothing is started for them here.
        return;
      }

      CorePlatformService next = wrapper.getImplInstance();
      next.serviceStartup();
    }
    catch (Exception error) {
      throw new InitializationException("Error starting service: " + serviceName, error);
    }
  }

  @Override
  public CorePlatformService lookupService(Class<?> serviceInterface)
      throws BbServiceException, InitializationException
  {
    return lookupService(serviceInterface.getName());
  }

  @Override
  public CorePlatformService lookupService(String serviceInterfaceName)
      throws BbServiceException, InitializationException
  {
    // A lookup made before initialization starts the framework from the bbservices_config system
    // property, and any InitializationException from that reaches the caller.
    if (!_initialized) {
      initFromSystemProps();
    }

    ServiceImplWrapper impl = _services.get(serviceInterfaceName);
    if (impl == null) {
      throw new BbServiceException("Can't find service implementation for: " + serviceInterfaceName);
    }
    return impl.getImplInstance();
  }

  /**
   * This method calls initFromSystemProps to make sure services are intitialized first
   * @param serviceInterfaceName the service interface name, eg "blackboard.platform.config.ConfigurationService"
   * @param implClassName the service implementation class name
   * @throws InitializationException if there is an error initializing the services
   */
  protected void registerService(String serviceInterfaceName, String implClassName)
    throws InitializationException
  {
    if (!_initialized) {
      initFromSystemProps();
    }
    // Registering under an existing name replaces the previous wrapper. A singleton implementation
    // is instantiated and given serviceInit during this call.
    _services.put(serviceInterfaceName, new ServiceImplWrapper(implClassName));
  }

  /**
   * Returns the Map containing all loaded services.
   */
  protected Map<String, ServiceImplWrapper> getServiceWrappers()
  {
    // This returns the live registry, not a copy, so changes to it affect lookups.
    return _services;
  }

  /**
   * Returns the LicenseManager instance.
   */
  @Override
  public LicenseManager getLicenseManager()
  {
    return _licenseManager;
  }

  /**
   * Shutdown all of the services that were set up.
   */
  @Override
  public void shutdown()
  {
    // Stop order is registered singletons, monitors, the configuration service, then the log
    // service. Each step catches its own errors, so one failing stop does not block the rest.
    // Clearing the registry and the flag lets init run again.
    STATE = BbServiceManager.State.STOPPING;

    stopServices();
    stopMonitorSupport();
    stopConfigService();
    stopLogService();

    _initialized = false;
    _services.clear();
  }

  private void stopServices()
  {
    // in the reverse of the registration (init level) order, so a service stops before those it uses
    List<ServiceImplWrapper> services = new ArrayList<ServiceImplWrapper>(_services.values());
    Collections.reverse(services);
    for (ServiceImplWrapper wrapper : services) {
      doStopService(wrapper);
    }
  }

  private void doStopService(ServiceImplWrapper wrapper)
  {
    String serviceName = null;

    try {
      serviceName = wrapper.getClass().getName();

      // only stop singletons.
      if (!wrapper.isSingleton()) {
        return;
      }

      CorePlatformService service = wrapper.getImplInstance();

      // skip the log service since that is shutdown separately.
      if (service instanceof LogService) {
        return;
      }

      service.serviceShutdown();
    }
    catch (Exception error) {
      LOG.logError("Error stopping service: " + serviceName, error);
    }
  }

  private void stopMonitorSupport()
  {
    try {
      MonitorSupport.shutdown();
    }
    catch (Exception error) {
      LOG.logError("Error stopping monitors", error);
    }
  }

  private void stopConfigService()
  {
    if (_config == null) {
      return;
    }
    try {
      _config.serviceShutdown();
    }
    catch (Exception error) {
      LOG.logError("Error stopping service: " + _config.getClass().getName(), error);
    }
  }

  private void stopLogService()
  {
    // The log service is stopped last, after everything else, which is why stopServices skips it.
    LogService log = LogServiceFactory.getInstance();
    try {
      log.serviceShutdown();
    }
    catch (Exception error) {
      LOG.logError("Error stopping service: " + log.getClass().getName(), error);
    }
  }

  @Override
  public CorePlatformService safeLookupService(Class<?> serviceInterface)
      throws RuntimeBbServiceException
  {
      return safeLookupService(serviceInterface.getName());
  }

  @Override
  public CorePlatformService safeLookupService(String serviceName)
      throws RuntimeBbServiceException
  {
    try {
      return lookupService(serviceName);
    }
    catch (Exception e) {
      // Checked lookup and initialization failures are rethrown unchecked, with the original
      // exception kept as the cause.
      throw new RuntimeBbServiceException(e.getMessage(), e);
    }
  }

  /**
   * Returns the root directory for the current Blackboard installation.
   * @param configFile the service config file path
   * @return the blackboard root directory
   * @throws InitializationException if the config file cannot be read, is not under a blackboard
   *    directory, or the embedded bb-config.properties cannot be loaded
   */
  private File getBbRootDir(String configFile) throws InitializationException
  {
    // if no file was specified or the file doesn't exist, then find the embedded config file
    // and use it instead.
    File file = null;

    if (StringUtil.notEmpty(configFile)) {
      file = (new File(configFile)).getAbsoluteFile();
    }
    // A missing or unset config file falls back to bbconfig.basedir from
    // config/bb-config.properties on the classpath. A failure to load that resource is wrapped in
    // an InitializationException.
    if (file == null || !file.exists()) {
      Properties props = new Properties();
      try {
        props.load(BbServiceManager.class.getClassLoader().getResourceAsStream("config/bb-config.properties"));
      }
      catch (Exception e) {
        throw new InitializationException("Cannot find config file: " + configFile, e);
      }
      return new File(props.getProperty("bbconfig.basedir"));
    }

    if (!file.canRead()) {
      throw new InitializationException("Cannot read config file: " + file.getAbsolutePath());
    }
    // The config file is expected two levels below the root:
    // /opt/blackboard/config/service-config.properties gives /opt/blackboard. The walk continues
    // upward and matches the name case-insensitively, so /opt/Blackboard/config/x/y.properties
    // resolves to /opt/Blackboard.
    File root = file.getParentFile().getParentFile();

    // walk up until a directory named blackboard is found.
    while (root != null && !root.getName().equalsIgnoreCase("blackboard")) {
      root = root.getParentFile();
    }
    if (root != null && root.exists()) {
      return root;
    }

    throw new InitializationException(
        "Configuration error: " + file.getAbsolutePath() + " is not under blackboard/config");
  }

  /**
   * Instantiates the service and initializes it.
   * @param config
   * @param serviceKey
   * @throws InitializationException
   */
  private void doInitService(Properties config, String serviceKey) throws InitializationException
  {
    logDiagnosticEvent("ServiceManagerImpl: Initializing %s service", serviceKey);

    String serviceName = getServiceName(config, serviceKey);
    String serviceImpl = config.getProperty("blackboard.service.impl." + serviceKey);
    if (serviceName == null || serviceImpl == null) {
      throw new InitializationException("Error in services config file with key: " + serviceKey);
    }
    try {
      registerService(serviceName, serviceImpl);
    }
    catch (Exception e) {
      throw new InitializationException(" Error registering service: " + e.getMessage(), e);
    }
  }

  private String getServiceName(Properties config, String serviceKey)
  {
    return config.getProperty("blackboard.service.name." + serviceKey);
  }


  private void validateReleaseLevelCompatibility() throws InitializationException
  {
    LogService log = null;
    try {
      log = LogServiceFactory.getInstance();
    }
    catch (Exception e) {
    }

    // retrieve the version from the database now
    String versionFromDb = "";
    ContextManager ctxMgr = null;
    try {
      // When ContextManager cannot be looked up, the check is skipped without logging.
      ctxMgr = (ContextManager) lookupService(ContextManager.class);
    }
    catch (Exception e) {
      return;
    }
    try {
      VirtualInstallationManager mgr = VirtualInstallationManagerFactory.getInstance();
      // The build number is read in the context of the first virtual installation. An empty list
      // or any error here only logs a warning and skips the check, so only two parsed versions
      // that differ can stop startup.
      VirtualInstallation vi = (VirtualInstallation) mgr.getAllVirtualInstallations().get(0);
      if (null != ctxMgr) {
        ctxMgr.setContext(vi);
      }
      versionFromDb = LicenseUtil.getBuildNumber();
      if (null != ctxMgr) {
        ctxMgr.releaseContext();
      }
    }
    catch (Exception e) {
      if (log != null) {
        log.logWarning("Release check failed to get release info from database", e);
      }
      return;
    }

    String versionFromFile = _config.getBbProperty("bbconfig.version.number");

    String debugMessage = "Version Info - Db version = " + versionFromDb + " - File Version = " + versionFromFile;
    if (log != null) {
      log.logInfo(debugMessage);
    }
    else {
      System.out.println(debugMessage);
    }

    String fileVersion = null;
    String dbVersion = null;

    int lastDot = versionFromFile.lastIndexOf('.');
    if (lastDot > 0) {
      fileVersion = versionFromFile.substring(0, lastDot);
    }
    lastDot = versionFromDb.lastIndexOf('.');
    if (lastDot > 0) {
      dbVersion = versionFromDb.substring(0, lastDot);
    }

    if (fileVersion == null || dbVersion == null) {
      // We were not able to parse the version, so skip the check rather than
      // failing startup.
      return;
    }
    if (!fileVersion.equals(dbVersion)) {
      String msg = "Blackboard versions incompatible - AppServer version = " +
          fileVersion + " - Db version = " + dbVersion;
      throw new InitializationException(msg);
    }
  }


  @Override
  public boolean isVerboseLoggingEnabled()
  {
    return _verboseLogging;
  }

  @Override
  public void logDiagnosticEvent(String messageTemplate, Object... args)
  {
    if (!isVerboseLoggingEnabled()) {
      // don't do this if we're not asked too.
      return;
    }
    // Formatting only happens when verbose logging is on, so callers pay nothing for their
    // arguments otherwise.
    LOG.logInfo(String.format(messageTemplate, args));
  }

  @Override
  public void logConfiguration(String message, List<String> configRows)
  {
    if (!isVerboseLoggingEnabled()) {
      // don't do this if we're not asked too.
      return;
    }

    String eol = PlatformUtil.EOL();
    StringBuilder sb = new StringBuilder();
    sb.append(eol).append(message).append(eol);

    for (String configRow : configRows) {
      sb.append("  ").append(configRow).append(eol);
    }

    LOG.logInfo(sb.toString());
  }

  private void logSystemProperties()
  {
    if (!isVerboseLoggingEnabled()) {
      // don't do this if we're not asked too.
      return;
    }

    List<String> configRows = new ArrayList<String>();
    for (Map.Entry<?, ?> entry : System.getProperties().entrySet()) {
      configRows.add(entry.getKey() + " = " + entry.getValue());
    }

    // Rows are sorted alphabetically on the whole "key = value" text.
    Collections.sort(configRows);

    logConfiguration("ServiceManagerImpl: System properties", configRows);
  }


  /**
   * Controls whether this manager may be initialized. Initialization is allowed by default;
   * when set to false, any initialization attempt throws an InitializationException.
   *
   * @param allowInitialization Whether to allow manager classes to be initialized. Exceptions
   *    will be thrown if this is set to false and an initialization attempt is made
   */
  protected void setAllowInitialization(boolean allowInitialization)
  {
    _allowInitialization = allowInitialization;
  }


  protected static class ServiceImplWrapper
  {
    private Class<?> _implClass;
    private CorePlatformService _singletonInstance;

    /**
     * Any failure to load or build the class, including a null class name, is reported as an
     * InitializationException that carries the class name.
     */
    public ServiceImplWrapper(String implClassName) throws InitializationException
    {
      try {
        doInit(Class.forName(implClassName));
      }
      catch (Exception e) {
        throw new InitializationException("Error in bb services config: " + e.getMessage() + ":" +
            implClassName, e);
      }
    }

    private void doInit(Class<?> implClass) throws InitializationException,
        InstantiationException, BbServiceException, IllegalAccessException
    {
      _implClass = implClass;
      // The class must implement CorePlatformService; any other class named in the config fails
      // registration.
      if (!CorePlatformService.class.isAssignableFrom(_implClass)) {
        throw new InitializationException("Error in bb services config. Class is not service: " +
            _implClass.getName());
      }

      if (SingletonService.class.isAssignableFrom(_implClass)) {
        // This needs an accessible no-argument constructor. Exactly one instance exists per
        // registration and is shared by every lookup; it is the one the manager starts and stops.
        // The configuration service is skipped for serviceInit because initConfigService
        // initializes it through configServiceInit.
        _singletonInstance = (CorePlatformService) _implClass.newInstance();

        // the configuration service is initialized separately via configServiceInit.
        if (!ConfigurationService.class.isAssignableFrom(_implClass)) {

          // let the implementation get the configuration service.
          _singletonInstance.serviceInit(ConfigurationServiceFactory.getInstance());
        }
      }
    }

    public boolean isSingleton()
    {
      return _singletonInstance != null;
    }

    public CorePlatformService getImplInstance() throws BbServiceException
    {
      // if this is one of our singletons then just return the copy that we have.
      if (_singletonInstance != null) {
        return _singletonInstance;
      }

      // otherwise we have to create a new instance and initialize/start it.
      try {
        // Non-singletons get a fresh instance on every call, already initialized and started. The
        // manager never shuts these instances down.
        CorePlatformService instance = (CorePlatformService) _implClass.newInstance();
        instance.serviceInit(ConfigurationServiceFactory.getInstance());
        instance.serviceStartup();

        return instance;
      }
      catch (Exception e) {
        throw new BbServiceException("Error geting service instance: " + e.getMessage(), e);
      }
    }
  }

}
