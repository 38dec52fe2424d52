package blackboard.platform.config;

import blackboard.base.InitializationException;
import blackboard.data.registry.SystemConfigRegistry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.registry.SystemConfigRegistryDbLoader;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceService;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Configuration service backed by a Properties object built by configServiceInit; most getters
 * assume that method ran first, since _config and the directories stay null until then.
 */
public class DefaultConfigurationServiceImpl implements ConfigurationService
{
  private static final String DEFAULT_CHARSET = "UTF-8";

  private Properties _config;
  private File _tempDir;
  private File _blackboardRootDir;

  private File _sharedContentDir;

  /**
   * Custom property sets keyed by configName; adding a name a second time replaces the earlier
   * set.
   */
  private Map<String, Properties> _hCustomProperties = new HashMap<String, Properties>();

  private String _safeCharset = null;

  /**
   * The modified time (in local time) of the bb-config.properties file.
   */
  private Calendar _bbconfigModifiedDate;
  
  public Properties getBbProperties()
  {
    return _config;
  }
  
  public String getBbProperty(final String key)
  {
    return _config.getProperty(key);
  }

  public String getBbProperty(final String key, final String defaultIfNotFound)
  {
    return _config.getProperty(key, defaultIfNotFound);
  }

  /**
   * Lazily settles on a charset and caches it; the result is always DEFAULT_CHARSET, because the
   * fallback in the catch assigns the same value.
   */
  public String getDefaultEncoding()
  {
    if (StringUtil.isEmpty(_safeCharset))
    {
      _safeCharset = DEFAULT_CHARSET;
      try
      {
        "test".getBytes(_safeCharset);
      }
      catch (UnsupportedEncodingException e)
      {
        // if the encoding is not supported,
        // set the value to a default.
        LogServiceFactory.getInstance().logError(
            "Specified character encoding, " + _safeCharset + ", is not a supported encoding.", e);
        _safeCharset = DEFAULT_CHARSET;
      }
    }
    return _safeCharset;
  }

  @Deprecated
  public File getBbServicesDir()
  {
    // Any call fails with an Error rather than an exception, so ordinary catch blocks for
    // Exception will not intercept it.
    throw new InternalError("This method is not supported in Bb 6");
  }

  public File getBlackboardDir()
  {
    return _blackboardRootDir;
  }

  public File getSharedContentDir()
  {
    return _sharedContentDir;
  }

  public File getLocaleDir()
  {
    return new File(_sharedContentDir, "locale");
  }

  /**
   * Every locale, system or installed language pack, has its folder in the one locale directory.
   */
  public File getLocaleDir(BbLocale locale)
  {
    return getLocaleDir();
  }

  public File getLocaleDir(String localeCode)
  {
    return getLocaleDir();
  }

  public File resolveFile(final String relativePath) throws InitializationException
  {
    return resolveFile(relativePath, false);
  }

  public File resolveFile(final String relativePath, final boolean bMustExist) throws InitializationException
  {
    try
    {
      return FileUtil.resolveFile(getBlackboardDir(), relativePath, bMustExist);
    }
    catch (FileNotFoundException e)
    {
      throw new InitializationException(e);
    }
  }

  public File resolveSharedFile(final String relativePath, final boolean bMustExist) throws InitializationException
  {
    try
    {
      return FileUtil.resolveFile(getSharedContentDir(), relativePath, bMustExist);
    }
    catch (FileNotFoundException e)
    {
      throw new InitializationException(e);
    }
  }

  /**
   * Creates the _temp directory under the Blackboard root on first use and caches it; the exists
   * check comes first so an existing directory is accepted even though mkdirs would return false
   * for it.
   */
  public File getTempDir() throws IOException
  {
    if (_tempDir == null)
    {
      final File f = new File(getBlackboardDir(), "_temp");
      if (!(f.exists() || f.mkdirs()))
        throw new IOException("Unable to create directory " + f);

      _tempDir = f;
    }
    return _tempDir;
  }

  public File createTempFile() throws IOException
  {
    // The file is marked deleteOnExit, so it survives only until the JVM exits normally; callers
    // needing it longer must move or copy it.
    final File f = File.createTempFile("bbb", ".tmp", getTempDir());
    f.deleteOnExit();
    return f;
  }

  public File getConfiguredFile(final String propertyName, final boolean mustExist) throws InitializationException
  {
    String relativePath = _config.getProperty(propertyName);

    if (relativePath == null)
      throw new InitializationException("Can't find property in config file: " + propertyName);

    return getConfigFile(relativePath, mustExist);
  }

  /**
   * Paths are resolved against the canonical root set in configServiceInit, after trimming
   * whitespace left around a value in the properties file.
   */
  private File getConfigFile(String relativePath, final boolean mustExist) throws InitializationException
  {
    relativePath = relativePath.trim();
    File f = null;

    f = new File(_blackboardRootDir, relativePath);

    if (mustExist)
    {
      if (!f.canRead() || !f.exists())
        throw new InitializationException(" Can't read file: " + f.getAbsolutePath());
    }

    return f;
  }

  /** divide up the file path and add to list */
  private List<String> splitString(final String rawValue, final String separator)
  {
    List<String> l = new LinkedList<String>();

    // StringTokenizer skips empty tokens, so "a,,b" yields two entries, not three; each entry is
    // trimmed.
    StringTokenizer tokens = new StringTokenizer(rawValue, separator);

    while (tokens.hasMoreTokens())
      l.add(tokens.nextToken().trim());

    return l;
  }

  /**
   * An empty property value yields an empty array rather than an exception; only a missing
   * property throws.
   */
  public File[] getConfiguredFiles(final String propertyName, final boolean mustExist) throws InitializationException
  {
    String rawFileList = _config.getProperty(propertyName);

    if (rawFileList == null)
      throw new InitializationException("Can't find property in config file: " + propertyName);

    List<String> list = splitString(rawFileList, ",");

    File[] files = new File[list.size()];

    for (int i = 0; i < list.size(); i++)
      files[i] = getConfigFile(list.get(i), mustExist);

    return files;
  }

  public void serviceInit(final ConfigurationService config)
  {
    // Do nothing
  }

  /**
   * Initializes the service from the given Blackboard root directory and
   * properties, then adds the properties of config/bb-config.properties.
   */
  public void configServiceInit(final File blackboardRootDir, final Properties bbServicesProps)
      throws InitializationException
  {
    try
    {
      // The canonical form removes "." and ".." segments and symbolic links, so every later path
      // built from the root has one stable prefix.
      _blackboardRootDir = blackboardRootDir.getAbsoluteFile().getCanonicalFile();
    }
    catch (IOException e)
    {
      throw new InitializationException("Bad format for blackboard dir: " + blackboardRootDir.getAbsolutePath());
    }

    _config = bbServicesProps;

    // Append bbconfig.properties in order to set up the environment used by the services container
    // Note that if the same property exists in both bbServicesProps and bbconfig.properties, then
    // bbconfig.properties takes precedence.
    File bbconfig = new File(_blackboardRootDir, "config" + File.separatorChar + "bb-config.properties");
    
    //
    // Grab the file modified time
    //
    long lastModified = bbconfig.lastModified();
    // lastModified returns 0 when the file does not exist, so the stored date falls back to the
    // epoch instead of failing.
    Date date = new Date(lastModified);
    // Get a Calendar object so callers can easily get the date + time in that time zone
    Calendar cal = Calendar.getInstance();
    // Calendar.getInstance uses the default time zone, which is why the field comment speaks of
    // local time.
    cal.setTime(date);
    
    // Override any other loaded properties with this ones
    FileUtil.addPropertiesFromFile(_config, bbconfig, true);

    // Check the config file for a webserver outbound proxy property
    // put set them as system properties if set
    String proxyServer = _config.getProperty("bbconfig.webserver.outboundproxy.url");

    // The value is split at the last colon, so "host:8080" gives host "host" and port "8080";
    // without a colon the port is "-1".
    if (StringUtil.notEmpty(proxyServer) && proxyServer.length() > 0)
    {
      String port = Integer.valueOf(-1).toString();
      String server = proxyServer;
      int index = proxyServer.lastIndexOf(":");
      if (index != -1)
      {
        port = proxyServer.substring(index + 1);
        server = proxyServer.substring(0, index);
      }

      // These are JVM-wide system properties, so the proxy applies to every connection in the
      // process, not only to this service.
      System.getProperties().put("proxySet", "true");
      System.getProperties().put("proxyHost", server);
      System.getProperties().put("proxyPort", port);
    }

    String sharedContent = _config.getProperty("bbconfig.base.shared.dir");

    // The shared directory is taken as given, not resolved against the root, so a relative value
    // depends on the working directory.
    if (null != sharedContent)
      _sharedContentDir = new File(sharedContent);
    else
      _sharedContentDir = new File(_blackboardRootDir, "content");
    //
    // Store the calendar for later use
    _bbconfigModifiedDate = cal;
  }

  public Class<?> getServiceInterface()
  {
    return ConfigurationService.class;
  }

  public void serviceShutdown()
  {
    // Do nothing
  }

  /**
   * Persists the merged configuration for this host, but only when storeConfigToDb is "true" in
   * any letter case and at least one virtual installation exists.
   */
  public void serviceStartup()
  {
    //
    // Get the configuration property that indicates whether we save the app server config
    // information in the database
    String storeConfig  = _config.getProperty
      ("blackboard.service.impl.config.storeConfigToDb");

    // If the config shouldn't be written, return
    if (storeConfig == null || !storeConfig.toLowerCase().equals("true"))
    {
      return;
    }
    
    SystemConfigRegistryDbLoader configLoader = null;
    ByteArrayOutputStream outStream = null;
    SystemConfigRegistry sysConfig = null;
    ContextManager ctxMgr = null;
    boolean contextSet = false;
    LogService logService = null;
    String hostName = "";
    
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();
      VirtualInstallationManager viMgr =
        VirtualInstallationManagerFactory.getInstance();
      logService = LogServiceFactory.getInstance();
      // Nothing to store when no virtual installations exist
      if (viMgr.getAllVirtualInstallations().size() == 0)
      {
        return;
      }
      VirtualHost vi = viMgr.getVirtualHost(_config.getProperty
        ("bbconfig.appserver.fullhostname"));
      
      // Set the context of this virtual host
      if(null != ctxMgr)
      {
       ctxMgr.setContext(vi);
       contextSet = true;
      }
      
      PersistenceService pService = PersistenceServiceFactory.getInstance();
      BbPersistenceManager bManager = pService.getDbPersistenceManager();
      configLoader = (SystemConfigRegistryDbLoader)
        bManager.getLoader("SystemConfigRegistryDbLoader");
    
      // Add the restart.date property and the modified.date property.
      _config.setProperty("bbconfig.restart.date", Long.toString(System.currentTimeMillis()));
      // Relies on configServiceInit having set _bbconfigModifiedDate; otherwise this line throws
      // and the broad catch below logs it and returns.
      _config.setProperty("bbconfig.modified.date", Long.toString(_bbconfigModifiedDate.getTimeInMillis()));
      
      // Add the properties from the config
      outStream = new ByteArrayOutputStream();
      _config.store(outStream, "");
      hostName = InetAddress.getLocalHost().getHostName();
      // A KeyNotFoundException here leaves sysConfig null, and the second block then creates a
      // fresh registry entry for this host name.
      sysConfig = configLoader.loadByHostName(hostName);
    }
    catch(KeyNotFoundException knf)
    {
      // Do nothing.  We will add a new registry entry for this system later on.
    }
    catch(IOException ioe)
    {
      // Nothing is written without a host name or the stored properties; release the context.
      if (logService != null)
        logService.logError("Error storing app server configuration information", ioe);
      if(contextSet)
        ctxMgr.releaseContext();
      return;
    }
    catch(Exception e)
    {
      // Any other failure ends the method before anything is written; the context is released
      // on this path if it was set.
      if (logService != null)
        logService.logError("Error storing app server configuration information", e);
      if(contextSet)
        ctxMgr.releaseContext();
      return;
    }
    
    try
    {
      // Write the information to the database.  If there was not an entry, add it.
      if (sysConfig == null)
      {
        sysConfig = new SystemConfigRegistry();
        sysConfig.setHostName(hostName);
      }
      
      // outStream is set here, since an IOException in the block above ends the method.
      sysConfig.setBbConfigProps(outStream.toString());
      sysConfig.persist();
    }
    catch (Exception e)
    {
      if (logService != null)
        logService.logError("Error storing configuration information", e);
    }
    finally
    {
    	// Released in finally so the virtual host context set above does not stay bound after
    	// persisting, whether it succeeded or not.
    	if(ctxMgr != null)
    		ctxMgr.releaseContext();
    }
  }

  public void addCustomProperties(final String configName, final File customConfigFile, final boolean mustExist)
      throws InitializationException
  {
    // With mustExist false, a null name or file is silently ignored and nothing is registered.
    if (configName == null || customConfigFile == null)
    {
      if (mustExist) {
        throw new InitializationException("Load of custom property file failed.");
      } else {
        return;
      }
    }

    Properties p = new Properties();
    FileUtil.addPropertiesFromFile(p, customConfigFile, mustExist);
    _hCustomProperties.put(configName, p);
  }

  /**
   * Never returns null: an unknown name gives a new empty Properties unless mustExist demands a
   * failure.
   */
  public Properties getCustomProperties(final String configName, final boolean mustExist) throws InitializationException
  {
    Properties p = _hCustomProperties.get(configName);
    if (mustExist && p == null)
      throw new InitializationException("Load of custom property file failed. ( " + configName + " }");
    
    if (p == null)
      p = new Properties();
    
    return p;
  }

}
