package blackboard.platform.plugin;

import blackboard.base.InitializationException;
import blackboard.base.ListFilter;
import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.navigation.ToolSettings;
import blackboard.data.navigation.ToolSettingsException;
import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.mapping.EnumValueMappingHelper;
import blackboard.persist.navigation.ToolSettingsManager;
import blackboard.persist.navigation.ToolSettingsManagerFactory;
import blackboard.platform.CorePlatformService;
import blackboard.platform.LicenseUtil;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.dataintegration.framework.DataIntegrationHandlerManager;
import blackboard.platform.dataintegration.framework.DataIntegrationHandlerManagerFactory;
import blackboard.platform.extension.service.impl.ExtensionLifecycleListenerHelper;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleCacheFactory;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManager;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.MessageArgList;
import blackboard.platform.intl.MessageArgument;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;
import blackboard.platform.reporting.service.ReportDefinitionManager;
import blackboard.platform.reporting.service.ReportDefinitionManagerFactory;
import blackboard.platform.security.AccessManagerService;
import blackboard.platform.security.AccessManagerServiceFactory;
import blackboard.platform.security.PermissionParser;
import blackboard.platform.servlet.ContainerAdapter;
import blackboard.platform.servlet.ContainerAdapterFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.platform.vxi.service.VirtualSystemException;
import blackboard.portal.data.Module;
import blackboard.portal.persist.ModuleDbPersister;
import blackboard.portal.persist.PortalExtraInfoDbPersister;
import blackboard.util.FileUtil;
import blackboard.util.FilteredList;
import blackboard.util.StringUtil;
import blackboard.util.resolver.Resolver;

import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.net.SocketPermission;
import java.security.AccessController;
import java.security.Permission;
import java.security.Permissions;
import java.security.PrivilegedAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyPermission;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlugInManager implements CorePlatformService, SingletonService
{
  private ContextManager        _ctxMgr;
  private AccessManagerService  _accMgr;
  private LogService            _logSvc;
  private FileSystemService     _fileSvc;
  private BbResourceBundle      _bundle;


  /** Deployer handles deployment and undeployment of webapps for Plug-Ins. */
  protected Deployer            _deployer;

  private static final String   DEFAULT_B2_CATALOG       = "http://plugin-catalog.example";

  /** @deprecated */
  @Deprecated
  public final String           BUILDING_BLOCKS_CATALOG  = DEFAULT_B2_CATALOG;

  // The default system version
  private static final Version  DEFAULT_SYSTEM_VERSION   = new Version(6, 0, 0, 0);

  /**
   * Keyed by installation BbUid. Entries are created lazily in initVICache and never removed here.
   */
  private final Map<String, ViCacheEntry> _viCache = new Hashtable<String, ViCacheEntry>();

  private File _pathToRoot = null;
  private File _pathToSharedRoot = null;
  private ContainerAdapter _adapter;
  private int _undeployDelay = 6000;  // 6 seconds.
  private boolean _deployPlugins = true;

  /**
   * The steps run in order. The log service comes first because the outer catch uses it. The
   * bundle is loaded before the adapter because the adapter failure message reads it. The Deployer
   * needs the root path. refreshCachedInfo runs last because it uses the adapter, the Deployer and
   * the deploy flag. Any failure is rethrown as InitializationException.
   */
  @Override
  public void serviceInit(ConfigurationService config) throws InitializationException
  {
    try
    {
      // log service
      _logSvc = LogServiceFactory.getInstance();
      // Context manager
      _ctxMgr = ContextManagerFactory.getInstance();
      _accMgr = AccessManagerServiceFactory.getInstance();

      // File System Service
      _fileSvc = FileSystemServiceFactory.getInstance();

      final ConfigurationService cfgSvc = ConfigurationServiceFactory.getInstance();
      _pathToRoot = cfgSvc.getBlackboardDir();
      _pathToSharedRoot = cfgSvc.getSharedContentDir();

      // Load the plugin resource bundle
      final BundleManager bundleMgr = BundleManagerFactory.getInstance();
      _bundle = bundleMgr.getBundle("plugin");

      // This optional override is parsed as an integer. Empty or unparseable values leave 6000.
      final String undeployDelay = cfgSvc.getBbProperty("blackboard.service.pluginmanager.param.undeploy-delay");
      if(StringUtil.notEmpty(undeployDelay))
      {
        try
        {
          _undeployDelay = Integer.parseInt(undeployDelay);
        }
        catch(final NumberFormatException e)
        {
          LogServiceFactory.getInstance().logDebug("Couldn't parse undeployDelay, using default of 6000", e);
          _undeployDelay = 6000;
        }
      }

      final String adapterClassName = cfgSvc.getBbProperty("blackboard.service.pluginmanager.param.container-adapter");
      // The adapter class needs a public no-argument constructor. A missing or unloadable class
      // name ends initialization. The instance is also published through ContainerAdapterFactory,
      // so other code gets the same adapter.
      try
      {
        final Class<?> adapterClass = Class.forName(adapterClassName);
        _adapter = (ContainerAdapter)adapterClass.newInstance();
        ContainerAdapterFactory.setContainerAdapter(_adapter);
      }
      catch(final Exception e)
      {
        _logSvc.logError("Cannot access required service ", e);
        String msg = null;
        // The bundle may be null here, so a literal message is used in that case.
        if(null != _bundle)
          msg = _bundle.getString("init.no.adapter");
        else
          msg = "Unable to initialize resource bundle \"plugin\"";
        throw new InitializationException(msg, e);
      }

      // Initialize the Deployer.
      _deployer = new Deployer(this, _pathToRoot, _logSvc);

      // Plugin deployment can be turned off by configuration
      _deployPlugins = Boolean.valueOf(config.getBbProperty("blackboard.service.pluginmanager.param.deploy-plugins", "true"));

      refreshCachedInfo();
    }
    catch(final Exception e)
    {
      _logSvc.logError(e.getMessage(),e);
      throw new InitializationException(e.getMessage(),e);
    }
  }

  ContainerAdapter getContainerAdapter()
  {
    return _adapter;
  }

  /**
   * Rebuilds the entry of every virtual installation. The first failure stops the loop, and later
   * installations keep their previous entries.
   */
  public void refreshCachedInfo() throws InitializationException
  {
    try
    {
      final VirtualInstallationManager vmgr = VirtualInstallationManagerFactory.getInstance();
      final List<VirtualInstallation> viList = vmgr.getAllVirtualInstallations();
      for(final VirtualInstallation vi : viList)
      {
        initVICache(vi);
      }
    }
    catch(final Exception e)
    {
      throw new InitializationException(_bundle.getString("init.refresh.cache.error"),e);
    }
  }

  /**
   * Calls refreshCachedInfo().
   */
  public void reInit() throws PersistenceException
  {
    try
    {
      refreshCachedInfo();
    }
    catch(final InitializationException e)
    {
      throw new PersistenceException(_bundle.getString("init.general.error"),e);
    }
  }

  /**
   * Returns the service interface.
   */
  @Override
  public Class<?> getServiceInterface()
  {
    // The concrete class is returned, so the service is keyed by PlugInManager itself.
    return getClass();
  }

  /**
   * Service shutdown.
   */
  @Override
  public void serviceShutdown()
  {
  }

  /**
   * Service Startup.
   */
  @Override
  public void serviceStartup() {}

  /*
   * Public Methods
   */

  /**
   * Get the path of the plug-in configuration directory.
   *
   * @return always null
   * @deprecated Use {@link blackboard.platform.plugin.PlugInManager#getPlugInsDirectory(blackboard.platform.vxi.data.VirtualInstallation)}
   */
  @Deprecated
  public File getPlugInsConfigDirectory()
  {
   return null;
  }

  /**
   * Get a temporary directory for use with an operation on a Plug-In
   * Perform all necessary cleanup after the operation completes with this
   * directory.
   *
   * @return A temporary directory located in the installation directory
   */
  public File getTempDirectory()
  {
    // The millisecond timestamp keeps names apart unless two calls land in the same millisecond.
    // In that case mkdirs returns false, an error is logged, and the same directory is returned.
    // The caller must delete the directory.
    final String childPath = "recyclebin" + File.separator + "jspupld" + String.valueOf(System.currentTimeMillis()) +
                       File.separator;
    final File tmp = new File(_pathToRoot, childPath);
    final boolean success = tmp.mkdirs();
    if (!success)
    {
      _logSvc.logError("Unable to create temp directory (" +childPath + ")");
    }
    return(tmp);
  }

  /**
   * isPlugInLocalized - returns a flag indicating whether a plugin is localized or not.
   * A plugin is considered to be localized if it has a default locale, or if it
   * cannot be found.
   *
   * @param plugInId the identifier of the plugIn
   * @return boolean
   */
  public boolean isPlugInLocalized(final Id plugInId)
  {
    final PlugIn plugIn = getPlugIn(plugInId);
    // An unknown id counts as localized.
    return(plugIn == null || StringUtil.notEmpty(plugIn.getDefaultLocale()));
  }

  /**
   * Returns the {@link Version} representing the currently installed Platform.
   *
   * @return the current installed Platform version, or null if it cannot be determined.
   */
  public Version getPlatformVersion()
  {
    Version platformVersion = null;

    try
    {
      final Context ctx = _ctxMgr.getContext();
      final VirtualInstallation vi = ctx.getVirtualInstallation();
      // A missing cache entry makes vce null, and the resulting exception is caught, so the method
      // returns null with a debug log.
      final ViCacheEntry vce = _viCache.get(vi.getBbUid());
      platformVersion = vce._platformVersion;
    }
    catch(final Exception e)
    {
      _logSvc.logDebug(_bundle.getString("error.no.version"));
    }
    return(platformVersion);
  }

  /**
   * Returns a Version object of the content system version, null if the content system is not installed
   *
   * @return the content system version, or null
   */
  public Version getContentSystemVersion()
  {
    // Only PersistenceException is caught here, so other runtime exceptions reach the caller.
    try
    {
      final VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      final ViCacheEntry vce = _viCache.get(vi.getBbUid());
      if(vce == null)
        return null;
      return vce._contentSystemVersion;
    }
    catch(final PersistenceException e)
    {
      return null;
    }
  }


  public int getUndeployDelay()
  {
    return _undeployDelay;
  }

  /**
   * Returns the PlugIn object matching the vendor id and handle specified
   * if it exists. If the PlugIn is not found, returns null.
   *
   * @param vid - The vendor identifier.
   * @param handle - Handle.
   *
   * @return The PlugIn matching the handle, otherwise null.
   */
  public PlugIn getPlugIn(final String vid, final String handle)
  {
    PlugIn pin = null;

    try
    {
      final Context ctx = _ctxMgr.getContext();
      final VirtualInstallation vi = ctx.getVirtualInstallation();
      final String hashKey = PlugIn.getUniqueHandle(vid, handle);
      final ViCacheEntry vce = _viCache.get(vi.getBbUid());
      // The lowercased key makes vendor id and handle match regardless of case.
      pin = vce._hashPlugIns.get(hashKey.toLowerCase());

      if (null == pin)
      {
        _logSvc.logDebug(_bundle.getString("plugin.error.notfound",hashKey));
      }
    }
    catch (final Exception e)
    {
      _logSvc.logDebug(_bundle.getString("plugin.error.notfound",vid+"-"+handle),e);
    }
    return(pin);
  }

  /**
   * Returns the PlugIn object matching the Id specified if it exists.
   *
   * @param id - The plug-in identifier
   *
   * @return The PlugIn matching the id, otherwise null.
   */
  public PlugIn getPlugIn(final Id id)
  {
    try
    {
      final VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      return getPlugIn(id, vi);
    }
    catch (final Exception e)
    {
      return null;
    }
  }

  /**
   * This is a linear scan that returns the first plug-in with an equal id. A missing cache entry
   * or any other exception yields null.
   */
  protected PlugIn getPlugIn(final Id id, final VirtualInstallation vi)
  {
    try
    {
      final ViCacheEntry vce = _viCache.get(vi.getBbUid());
      final List<PlugIn> plugins = vce._alPlugIns;

      final Iterator<PlugIn> it = plugins.iterator();
      PlugIn pin = null;

      while (it.hasNext())
      {
        pin = it.next();

        if (pin.getId().equals(id))
        {
          break;
        }
        else
        {
          pin = null;
        }
      }
      if(pin == null)
      {
        _logSvc.logDebug(_bundle.getString("plugin.error.notfound",id.toExternalString()));
      }
      return(pin);
    }
    catch (final Exception e)
    {
      return null;
    }
  }

  /**
   * Returns the currently registered PlugIn objects.
   * @return a List of PlugIn objects.
   */
  public List<PlugIn> getPlugIns()
  {
    try
    {
      final VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      // The cached list itself is returned, so callers share it with the cache.
      return _viCache.get(vi.getBbUid())._alPlugIns;
    }
    catch (final Exception e)
    {
      return null;
    }
  }

  /**
   * Returns only the visible Plug-Ins.
   * @return a List of PlugIn objects that are not hidden
   */
  public List<PlugIn> getVisiblePlugIns()
  {
    final List<PlugIn> plugins = getPlugIns();
    if(null == plugins)
      return Collections.emptyList();

    final ListFilter visibleFilter = new ListFilter()
    {
      @Override
      protected boolean passesFilter(final Object listElement)
      {
        final PlugIn plugin = (PlugIn) listElement;
        return !plugin.isHidden();

      }
    };

    return new FilteredList<PlugIn>(plugins, visibleFilter).apply();
  }

  /**
   * @deprecated will always return null
   *
   * @return Will always return null
   */
  @Deprecated
  public List<PlugIn> getAvailablePlugIns()
  {
    return null;
  }


  /**
   * Returns the content handler matching the supplied handle, otherwise null.
   * @param handle
   * @return The ContentHandler object
   */
  public ContentHandler getContentHandler(final String handle)
  {
    try
    {
      final VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      final List<ContentHandler> handlers = _viCache.get(vi.getBbUid())._alContentHandlers;

      for(final ContentHandler ch : handlers)
      {
        // Unlike plug-in handles, content handler handles are compared with case.
        if (ch.getHandle().equals(handle))
        {
          return(ch);
        }
      }
    }
    catch (final Exception e)
    {
      return null;
    }
    return null;
  }

  /**
   * Returns reference to List of ContentHandler objects.
   */
  public List<ContentHandler> getContentHandlers()
  {
    try
    {
      final VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      return _viCache.get(vi.getBbUid())._alContentHandlers;
    }
    catch (final Exception e)
    {
      return null;
    }
  }

  /**
   * @deprecated will always return null
   *
   * @return always null
   */
  @Deprecated
  public List<ContentHandler> getAvailableContentHandlers()
  {
    return null;
  }

  /**
   * Fully remove the PlugIn matching the ID specified.
   *
   * @param id - The Plug-In ID to remove.
   *
   * @throws PersistenceException if the plugIn could not be removed
   */
  public void removePlugIn(final Id id) throws PersistenceException
  {
    removePlugIn(id, true);
  }

  /**
   * Clear the plugin for update.
   *
   * @param id - The ID of the PlugIn to clear.
   */
  public void clearForUpdate(final Id id) throws PersistenceException
  {
    removePlugIn(id, false);
  }

  /**
   * Removes the PlugIn matching the ID specified, either fully or for update.
   *
   * @param id - The Plug-In ID.
   * @param fullDelete - true to delete fully, false to clear for update.
   *
   * @throws PersistenceException if the plugIn could not be removed
   */
  private void removePlugIn(final Id id, final boolean fullDelete) throws PersistenceException
  {
    Resolver.removeResolversFromContext();
    final PlugIn plugIn = getPlugIn(id);
    Connection conn = null;

    try
    {
      final VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();

      // Remove any associated report definitions.
      final List<ReportDefinition> defs = ReportDefinitionDbLoader.Default.getInstance()
                                                 .loadByPlugIn(plugIn.getId(), null);
      final List<Id> reportDefIds = new LinkedList<Id>();
      for (final ReportDefinition rd : defs)
      {
        reportDefIds.add(rd.getId());
      }

      final ReportDefinitionManager manager = ReportDefinitionManagerFactory.getInstance();
      manager.remove(reportDefIds);

      // Remove any associated data integrations
      if(fullDelete)
      {
        final DataIntegrationHandlerManager handlerMgr = DataIntegrationHandlerManagerFactory.getInstance();
        handlerMgr.deleteHandlersByPluginId(plugIn.getId());
      }

      conn = ConnectionManager.getDefaultConnection();
      // The database row is changed before the caches are flushed, so the refreshed loaders no
      // longer see the old state.
      removePlugInFromDb(id, fullDelete, conn);

      // Flush caches
      AccessController.doPrivileged(new PrivilegedAction<Boolean>()
        {
          @Override
          public Boolean run()
          {
            invalidateCaches();
            return Boolean.TRUE;
          }
        });

      // Only a clear for update undeploys here. In both modes the war file and the webapp
      // directory are then deleted.
      if(!fullDelete)
      {
        _deployer.undeploy(plugIn, vi);
      }

      final File war = getWarFile(plugIn, vi);
      if(war.exists())
        FileUtil.delete(war);

      final File dir = getWebAppLocation(plugIn, vi);
      FileUtil.delete(dir);
    }
    catch (final Exception e)
    {
      throw new PersistenceException(_bundle.getString("plugin.remove.error"),e);
    }
    finally
    {
      // The connection may still be null if the failure happened before it was acquired.
      ConnectionManager.releaseDefaultConnection(conn);
    }
  }

  /**
   * @deprecated does nothing
   * @param plugInId
   */
  @Deprecated
  public void setDataIntegrationsInactive(final Id plugInId)
  {
  }

  /*
   * Private Methods
   */

  /**
   * Removes a PlugIn from the database.
   *
   * @param id - The ID of the Plug-In.
   * @param fullDelete - true to delete, false to clear for update.
   * @param conn - The Connection object to use.
   *
   * @throws PersistenceException if the plugIn could not be removed from the database
   */
  private void removePlugInFromDb(final Id id, final boolean fullDelete, final Connection conn)
  throws PersistenceException
  {
    try
    {
      if(fullDelete)
        PlugInDbPersister.Default.getInstance().deleteById(id,conn);
      else
        PlugInDbPersister.Default.getInstance().clearForUpdateById(id, conn);
    }
    catch (final Exception e)
    {
      throw new PersistenceException(_bundle.getString("plugin.remove.error"),e);
    }
  }

  /**
   * Initializes all cached entries for the VirtualInstallation specified,
   * and undeploys cached plugins that no longer exist.
   */
  private void initVICache(final VirtualInstallation vi) throws Exception
  {
    // Event firing is suspended for the whole rebuild and resumed at the end, so these two calls
    // must stay paired.
    ExtensionLifecycleListenerHelper.Factory.getInstance().suspendFiringEvents();
    try
    {
    ViCacheEntry vce = _viCache.get(vi.getBbUid());

    if (vce == null)
    {
      vce = new ViCacheEntry();
      _viCache.put(vi.getBbUid(), vce);
    }

    //  Get the PlugInDbLoader
    final BbPersistenceManager bbpm = BbPersistenceManager.getInstance(vi);
    final PlugInDbLoader pidbl = (PlugInDbLoader)bbpm.getLoader("PlugInDbLoader");
    final ContentHandlerDbLoader chdbl = (ContentHandlerDbLoader)bbpm.getLoader("ContentHandlerDbLoader");

    // If the version can't be parsed, just use default version
    try
    {
      final String buildNum = LicenseUtil.getBuildNumber();
      vce._platformVersion = Version.parse(buildNum);
    }
    catch(final Exception e)
    {
      vce._platformVersion = DEFAULT_SYSTEM_VERSION;
    }

    try
    {
      final String buildNum = LicenseUtil.getBbcmsBuildNumber();
      vce._contentSystemVersion = Version.parse(buildNum);
    }
    catch(final Exception e)
    {
      // no content system version
      vce._contentSystemVersion = null;
    }

    // Get all the plug-ins.
    final List<PlugIn> plugins = pidbl.loadAll(vi);
    final Map<String, PlugIn> plugInHash = new Hashtable<String, PlugIn>();
    final Map<String, PlugIn> oldPlugIns = new Hashtable<String, PlugIn>(vce._hashPlugIns);

    for(final PlugIn plugIn : plugins)
    {
      // Check to see if this is a new plugin or an update
      final PlugIn checkPlugIn = oldPlugIns.remove(plugIn.getUniqueHandle().toLowerCase());
      // The installation BbUid suffix gives the same plug-in a separate working directory in each
      // virtual installation.
      final String uniqueHandle = getUniqueHandle(plugIn, vi);
      // Keys are lowercased unique handles, so lookups in getPlugIn(vid, handle) must lowercase
      // their key the same way.
      plugInHash.put(plugIn.getUniqueHandle().toLowerCase(), plugIn);
      initPlugin(vi, plugIn, checkPlugIn, uniqueHandle);
    }

    // any left over plugins should be undeployed
    for(final PlugIn pinToRemove : oldPlugIns.values())
    {
      try
      {
        _deployer.undeploy(pinToRemove, vi);
      }
      catch(final Exception e)
      {
        final String msg = "Could not undeploy " + getUniqueHandle(pinToRemove, vi);
        _logSvc.logError(msg, e);
      }
    }

    // The three cache fields are replaced only after deployment work is done. Until then, readers
    // see the previous lists, and the three assignments are not made as one atomic step.
    vce._alPlugIns = plugins;
    vce._hashPlugIns = plugInHash;
    vce._alContentHandlers = chdbl.loadAll(vi);
    }
    finally
    {
      ExtensionLifecycleListenerHelper.Factory.getInstance().resumeFiringEvents();
    }
  }

  /**
   * The same permissions are registered under three code sources: the plug-in directory as built,
   * its canonical form with links resolved, and the container working directory. Registration
   * happens before checkDeployAction, so code deployed there already has its grants. Only an
   * IOException is caught. It is logged, and the deploy step for that plug-in is then skipped.
   */
  void initPlugin(final VirtualInstallation vi, final PlugIn plugIn, final PlugIn oldPlugIn, final String uniqueHandle)
  {
    try
    {
      final File plugInDir = getPlugInDir(plugIn, vi);
      final File workingDir = _adapter.getWorkingDir(uniqueHandle);

      final File canonicalDir = plugInDir.getCanonicalFile();
      final Permissions perms = buildPermissions(plugIn, vi);
      _accMgr.registerCodeSource(plugInDir, perms);
      _accMgr.registerCodeSource(canonicalDir, perms);
      _accMgr.registerCodeSource(workingDir, perms);

      // a new plugin is treated as previously INACTIVE so that checkDeployAction() below performs full deployment.
      final PlugIn.Status oldStatus = (oldPlugIn != null ? oldPlugIn.getStatus() : PlugIn.Status.INACTIVE);
      checkDeployAction(plugIn, oldStatus, vi);
      final MessageArgument msgArg = new MessageArgument(uniqueHandle, MessageArgument.Type.STRING);
      final MessageArgList msgArgList = new MessageArgList();
      msgArgList.put("plugin", msgArg);
      final String message = _bundle.getString("init.set.perms.success", msgArgList);
      _logSvc.logDebug(message);
    }
    catch (final IOException ioe)
    {
      final MessageArgument msgArg = new MessageArgument(uniqueHandle,MessageArgument.Type.STRING);
      final MessageArgList msgArgList = new MessageArgList();
      msgArgList.put("plugin", msgArg);
      String message = _bundle.getString("init.set.perms.failure",msgArgList);
      message = message + " " + ioe.getMessage();
      _logSvc.logError(message,ioe);
    }
  }

  /**
   * Sets the PlugIn status in the database and calls checkDeployAction().
   * @param plugIn
   */
  private void setPlugInAvailable(final PlugIn plugIn,
                                  final PlugIn.Status newStatus,
                                  final VirtualInstallation vi,
                                  final NavigationApplication.EnabledState initialCourseOrgEnabledState) throws PersistenceException
  {
    Connection conn = null;

    //  Create optional matching NavigationApplication mapped value
    String enabledStateMapping;
    if (initialCourseOrgEnabledState == null)
    {
      enabledStateMapping =
          EnumValueMappingHelper.getMapping(NavigationApplication.EnabledState.DefaultOff);
    }
    else
    {
      enabledStateMapping =
          EnumValueMappingHelper.getMapping(initialCourseOrgEnabledState);
    }

    // Don't bother updating status if it's the same.
    final PlugIn.Status oldStatus = plugIn.getStatus();
    // The enabled-state mapping above is computed even when this early return skips the update. A
    // null initial state maps to DefaultOff.
    if (oldStatus == newStatus)
      return;
    CallableStatement stmt = null;
    try
    {
      conn = ConnectionManager.getDefaultConnection();
      stmt = conn.prepareCall("{call set_plugin_available(?,?,?)}");
      // The plug-in id must be a PkId, because its pk1 is passed to the procedure.
      stmt.setInt(1, ((PkId)plugIn.getId()).getPk1());
      stmt.setString(2, newStatus.toFieldName());
      stmt.setString(3, enabledStateMapping);
      stmt.execute();
      plugIn.setStatus(newStatus);

      // Deployment follows only after the stored procedure succeeds. Any failure is reported as
      // action.disabled.error.
      checkDeployAction(plugIn, oldStatus, vi);

      invalidateCaches();
    }
    catch (final Exception e)
    {
      throw new PersistenceException(_bundle.getString("action.disabled.error"),e);
    }
    finally
    {
      DbUtil.close(stmt);
      ConnectionManager.releaseDefaultConnection(conn);
    }
  }

  /**
   * Sets the Plug-In matching the ID specified to unavailable.
   *
   * @param id - The Plug-In ID to disable.
   *
   * @throws PersistenceException if the plugIn could not be disabled
   */
  public void disablePlugIn(final Id id) throws PersistenceException
  {
    try
    {
      final VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      final PlugIn plugIn = getPlugIn(id, vi);
      setPlugInAvailable(plugIn, PlugIn.Status.UNAVAILABLE, vi, null);
    }
    catch (final VirtualSystemException vse)
    {
      throw new PersistenceException( _bundle.getString("plugin.unset.context"));
    }
  }

  /**
   * Sets the Plug-In matching the ID specified to available.
   *
   * @param id - The Plug-In ID to enable.
   *
   * @throws PersistenceException if the plugIn could not be enabled
   */
  public void enablePlugIn(final Id id) throws PersistenceException
  {
    enablePlugIn(id, false);
  }

  /**
   * Sets the Plug-In matching the ID specified to available.
   *
   * @param id - The Plug-In ID to enable.
   * @param isCourseOrgToolInitiallyAvailable True to set course/org tools to default on
   * @throws PersistenceException if the plugIn could not be enabled
   */
  void enablePlugIn(final Id id, final boolean isCourseOrgToolInitiallyAvailable) throws PersistenceException
  {
    try
    {
      final VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      final PlugIn plugIn = getPlugIn(id, vi);

      // When used, sets all course and organization tools added by the plugin to default on
      if (isCourseOrgToolInitiallyAvailable)
      {
        setPlugInAvailable(plugIn, PlugIn.Status.AVAILABLE, vi, NavigationApplication.EnabledState.DefaultOn);
      }

      // Regular command
      else
      {
        setPlugInAvailable(plugIn, PlugIn.Status.AVAILABLE, vi, null);
      }
    }
    catch (final VirtualSystemException vse)
    {
      throw new PersistenceException(_bundle.getString("plugin.unset.context"));
    }
  }

  /**
   * Sets the ToolSettings availability of all the plugin's non-system tools to either
   * DefaultOff or DefaultOn.
   *
   * @param id the PlugIn id
   * @param isDefaultOn the tool's new availability, true == DefaultOn, false = DefaultOff
   * @throws PersistenceException
   */
  public void setPluginToolEnabledState(final Id id, final boolean isDefaultOn) throws PersistenceException
  {
    final VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
    final PlugIn plugIn = getPlugIn(id, vi);

    // can only modify the plugin if the status is Available
    if(plugIn.getStatus() != PlugIn.Status.AVAILABLE)
      return;

    final ToolSettingsManager toolManager = ToolSettingsManagerFactory.getInstance();

    final List<ToolSettings> pluginToolSettings = toolManager.loadAllPluginToolSettings(plugIn.getId());

    for(final ToolSettings toolSetting : pluginToolSettings)
    {
      // skip system tools
      if(toolSetting.getType() == ToolSettings.Type.System)
        continue;

      final ToolSettings.Availability toolAvailability = isDefaultOn ? ToolSettings.Availability.DefaultOn
                                                                     : ToolSettings.Availability.DefaultOff;
      try
      {
        toolManager.saveToolSettings(toolSetting.getType(), toolSetting.getIdentifier(), toolAvailability, null, null);
      }
      catch(final ToolSettingsException e)
      {
        throw new PersistenceException(e);
      }
    }
  }

  /**
   * hasDisabledAndNoModuleGroupModules - returns a flag indicating whether the plugIn
   * has any disabled modules and that these modules are not associated with a module group.
   *
   * @param pluginId the id of the plugIn.
   * @return boolean - true if plugin has disabled modules with no module group associations
   */
  public boolean hasDisabledAndNoModuleGroupModules(final Id pluginId) throws PersistenceException
  {
    try
    {
      final VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      final PlugIn plugIn = getPlugIn(pluginId, vi);

      return(PlugInDbLoader.Default.getInstance().hasDisabledModulesWithNoModuleGroupAssociations(plugIn.getId()));
    }
    catch (final VirtualSystemException vse)
    {
      throw new PersistenceException(_bundle.getString("plugin.unset.context"));
    }
  }


  /**
   * Deactivates the Plug-In matching the ID specified.
   *
   * @param id - The Plug-In ID to deactivate.
   *
   * @throws PersistenceException if the plugIn could not be deactivated
   */
  public void deactivatePlugIn(final Id id) throws PersistenceException
  {
    try
    {
      final VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      final PlugIn plugIn = getPlugIn(id, vi);
      setPlugInAvailable(plugIn, PlugIn.Status.INACTIVE, vi, null);
    }
    catch (final VirtualSystemException vse)
    {
      throw new PersistenceException(_bundle.getString("plugin.unset.context"));
    }
  }

  /**
   * Does nothing.
   *
   * @param id The Plug-In ID.
   * @param newDefaultOn The new CourseToolDefaultOn state.
   *
   * @throws PersistenceException
   * @throws ValidationException
   * @deprecated does nothing
   */
  @Deprecated
  public void setDefaultOnState(final Id id, final PlugIn.DefaultOn newDefaultOn)
  throws PersistenceException, ValidationException
  {
  }

  /**
   * Register a module with the portal platform.
   *
   * @param module - A Module object to register. It must contain an associated PortalExtraInfo object.
   * @param conn - The database connection to use.
   *
   * @throws PersistenceException if the module could not be registered
   */
  public void registerModule(final Module module, final Connection conn) throws PersistenceException
  {
    try
    {
      // Module
      ModuleDbPersister.Default.getInstance().persist(module,conn);

      // PortalExtraInfo
      module.getPortalExtraInfo().setModuleId(module.getId());
      PortalExtraInfoDbPersister.Default.getInstance().persist(module.getPortalExtraInfo(),conn);

    }
    catch(final Exception e)
    {
      throw new PersistenceException(e.getMessage(),e);
    }
  }

  void invalidateCaches()
  {
    final BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();

    // The first failing refresh ends the sequence. Later loaders are then not refreshed, the
    // bundles are not flushed, and only a warning is logged.
    try {
      pm.refreshLoader("NavigationItemDbLoader");
      pm.refreshLoader("CourseNavigationApplicationDbLoader");
      pm.refreshLoader("NavigationApplicationDbLoader");
      pm.refreshLoader("ModuleDbLoader");
      pm.refreshLoader("ModuleTypeDbLoader");
      pm.refreshLoader("TabDbLoader");
      pm.refreshLoader("TabLinkDbLoader");
      pm.refreshLoader("SponsorshipDbLoader");
      pm.refreshLoader("PaletteItemDbLoader");
      pm.refreshLoader("PlugInDbLoader");
      // Flush all cached resource bundles
      BundleCacheFactory.getInstance().flushAllBundles();
    }
    catch (final Exception e) {
      _logSvc.logWarning(_bundle.getString("install.error.update.cache"));
    }
  }

  /**
   * Gets the path to the web application files.
   *
   * @param plugIn the plugIn
   * @return the path to the web application files
   */
  File getWebAppLocation(final PlugIn plugIn, final VirtualInstallation vi)
  {
    return new File(getPlugInDir(plugIn, vi), "webapp");
  }

  /**
   * Gets the path to the war file.
   *
   * @param plugIn the plugIn
   * @return the path to the war file
   */
  File getWarFile(final PlugIn plugIn, final VirtualInstallation vi)
  {
    // For a unique handle U, this gives U.war inside the plug-in directory.
    return new File(getPlugInDir(plugIn, vi), String.format("%s.war", plugIn.getUniqueHandle()));
  }

  /**
   * Gets the directory of the plugIn within the plug-ins directory of the VirtualInstallation.
   *
   * @param plugIn the plugIn
   * @return the plugin directory
   */
  File getPlugInDir(final PlugIn plugIn, final VirtualInstallation vi)
  {
    // The path is the installation data directory, then "plugins", then the unique handle. No
    // BbUid is needed because the data directory is already per installation.
    return new File( getPlugInsDirectory(vi), plugIn.getUniqueHandle());
  }

  /**
   * <p>Gets the directory of the plugIn for the VirtualInstallation of the current context.</p>
   * <p>The result should be consistent with the result from
   * {@link PlugInManager#getPlugInDir(blackboard.platform.plugin.PlugIn,
   * blackboard.platform.vxi.data.VirtualInstallation)}</p>
   * @param plugIn the plugIn
   * @return the plugin directory
   */
  public File getPlugInDir(final PlugIn plugIn)
  {
    try
    {
      final VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      return getPlugInDir(plugIn, vi);
    }
    catch(final Exception e)
    {
      _logSvc.logError(e.getMessage(), e);
      // The cause is only logged; the thrown exception carries no message or cause.
      throw new RuntimeException();
    }
  }

  /**
   * Get the file pointing to the plug-ins directory
   * @param vi
   * @return
   */
  public File getPlugInsDirectory(final VirtualInstallation vi)
  {
    try
    {
      return new File(_fileSvc.getVIDataDirectory(vi), "plugins");
    }
    catch (final Exception e)
    {
     _logSvc.logError(e.getMessage(), e);
     throw new RuntimeException();
    }
  }

  // returns the default permissions for a given plugin
  private Permissions getDefaultPermissions(final VirtualInstallation vi, final PlugIn plugIn)
  {
    final Permissions perms = new Permissions();

    try
    {
      // root directory filesystem privileges
      perms.add(new FilePermission(_pathToRoot.getCanonicalPath(), "read"));
      perms.add(new FilePermission(_pathToRoot.getCanonicalPath() + File.separator +"-", "read"));
      // working directory filesystem privileges
      final File workingDir = _adapter.getWorkingDir(getUniqueHandle(plugIn, vi));
      // The working directory gets read and write but no delete. The plug-in's own folder below
      // allows read, write and delete on its contents, but only read on the folder itself.
      perms.add(new FilePermission(workingDir.getCanonicalPath()+File.separator+"-", "read,write"));
    }
    catch(final IOException e)
    {
      _logSvc.logError("Unable to grant file system permission for "+getUniqueHandle(plugIn, vi), e);
    }

    final File sharedContentLocation = _pathToSharedRoot;
    // Shared Content Directory filesystem privileges
    perms.add(new FilePermission(sharedContentLocation.getAbsolutePath(), "read"));
    perms.add(new FilePermission(sharedContentLocation.getAbsolutePath() + File.separator +"-", "read"));

    // taglibs file system privileges
    File location = new File(_pathToRoot, "webapps"+File.separator+"taglibs"+File.separator+"-");
    perms.add(new FilePermission(location.getAbsolutePath(), "read"));
    // also add taglibs root
    location = new File(_pathToRoot, "webapps"+File.separator+"taglibs");
    perms.add(new FilePermission(location.getAbsolutePath(), "read"));

    // grant access to the plugin's own folder
    location = getPlugInDir(plugIn, vi);
    perms.add(new FilePermission(location.getAbsolutePath(), "read"));
    perms.add(new FilePermission(location.getAbsolutePath()+File.separator + "-", "read,write,delete"));

    perms.add(new RuntimePermission("accessClassInPackage.*"));
    perms.add(new RuntimePermission("accessDeclaredMembers"));
    perms.add(new RuntimePermission("getClassLoader"));

    // grant access to the content file system
    try
    {
      location = new File(_fileSvc.getVIDataDirectory(vi), "courses");
      perms.add(new FilePermission(location.getAbsolutePath()+File.separator +"-", "read,write"));
    }
    catch(final Exception e)
    {
      _logSvc.logError("init.no.vi.root",e);
    }

    // database host connection
    perms.add(new SocketPermission(vi.getDbHost(), "connect"));

    // Read access to every system property.
    final PropertyPermission prop = new PropertyPermission("*", "read");
    perms.add(prop);

    return perms;
  }

  /**
   * Every source permission is added to the destination; Permissions merges overlapping entries
   * itself.
   */
  private void mergePermissions(final Permissions destPerms, final Permissions sourcePerms)
  {
    final Enumeration<Permission> permsList = sourcePerms.elements();
    while(permsList.hasMoreElements())
    {
      destPerms.add(permsList.nextElement());
    }
  }


  /**
   * Combines the default permissions for the PlugIn under the supplied VirtualInstallation
   * with the permissions specified in its manifest, and grants content file permissions
   * when the manifest allows creating, modifying or deleting content.
   * The manifest permissions are also stored in the plugIn object and can be retrieved
   * via the PlugIn.getPermissions() method.
   */
  private Permissions buildPermissions(final PlugIn plugIn, final VirtualInstallation vi)
  {
    // The manifest permissions come from the "PermissionsString" attribute and are parsed by
    // PermissionParser.
    final Permissions perms = PermissionParser.parsePermissions(plugIn.getBbAttributes().getSafeString("PermissionsString"));

    // check if a create content, modify content, or delete content permission exists
    final PersistPermission createContent = new PersistPermission("content", "create");
    final PersistPermission modifyContent = new PersistPermission("content", " modify");
    final PersistPermission deleteContent = new PersistPermission("content", " delete");

    final Permissions defaultPerms = getDefaultPermissions(vi, plugIn);

    // add the manifest permissions to the default permissions
    mergePermissions(defaultPerms,perms);

    final StringBuilder fileActions = new StringBuilder();
    boolean grantContentFilePerm = false;

    // The implies checks run against the manifest permissions only, so the default grants never
    // trigger extra content file access. A create permission maps to "read". Example: create and
    // delete give "read,delete", and all three give "read,write,delete".
    if (perms.implies(createContent))
    {
      grantContentFilePerm = true;
      fileActions.append("read");
    }
    if (perms.implies(modifyContent))
    {
      grantContentFilePerm = true;
      if (fileActions.length() > 0)
      {
        fileActions.append(",");
      }
      fileActions.append("write");
    }
    if (perms.implies(deleteContent))
    {
      grantContentFilePerm = true;
      if (fileActions.length() > 0)
      {
        fileActions.append(",");
      }
      fileActions.append("delete");
    }
    if (grantContentFilePerm)
    {
      try
      {
        // grant only the specific permissions needed by the plugin
        final FilePermission filePerm = new FilePermission(_fileSvc.getVIDataDirectory(vi).getAbsolutePath() + File.separator + "courses" +
                       File.separator + "-", fileActions.toString());
        defaultPerms.add(filePerm);
      }
      catch(final Exception e)
      {
        _logSvc.logError("Unable to grant file system permission for "+plugIn.getName(), e);
      }
    }

    // The plug-in keeps only its manifest permissions. The returned set is those permissions
    // merged with the defaults and the optional content file grant.
    plugIn.setPermissions(perms);

    return defaultPerms;
  }


  /**
   * Deployment follows status transitions. INACTIVE and CORRUPT count as not deployed, while
   * AVAILABLE and UNAVAILABLE count as deployed. Going from deployed to not deployed undeploys,
   * and the reverse deploys. UNAVAILABLE to AVAILABLE or back only toggles availability. Any other
   * pair, including an unchanged status, does nothing. When deployment is switched off by
   * configuration, the method returns before the null check, so a null plug-in is accepted
   * silently in that case.
   */
  protected void checkDeployAction(final PlugIn plugIn, final PlugIn.Status oldStatus, final VirtualInstallation vi)
  {
    if (!_deployPlugins)
    {
      return;
    }

    if (plugIn == null)
    {
      throw new IllegalArgumentException(_bundle.getString("plugin.error.null.arguement"));
    }

    final PlugIn.Status newStatus = plugIn.getStatus();

    // inactive pin
    if(newStatus == PlugIn.Status.INACTIVE || newStatus == PlugIn.Status.CORRUPT)
    {
      if(oldStatus == PlugIn.Status.AVAILABLE || oldStatus == PlugIn.Status.UNAVAILABLE)
        _deployer.undeploy(plugIn, vi);
    }
    // re-activating pin
    else if(oldStatus == PlugIn.Status.INACTIVE || oldStatus == PlugIn.Status.CORRUPT)
    {
      if(newStatus == PlugIn.Status.AVAILABLE || newStatus == PlugIn.Status.UNAVAILABLE)
        _deployer.deploy(plugIn, vi);
    }
    // change in availability
    else
    {
      if(oldStatus == PlugIn.Status.UNAVAILABLE && newStatus == PlugIn.Status.AVAILABLE)
        _deployer.makeAvailable(plugIn, vi);
      else if(oldStatus == PlugIn.Status.AVAILABLE && newStatus == PlugIn.Status.UNAVAILABLE)
        _deployer.makeUnavailable(plugIn, vi);
    }
  }

  String getUniqueHandle(final PlugIn pin, final VirtualInstallation vi)
  {
    // For example, handle "h" in installation "u" gives "h-u".
    return pin.getUniqueHandle() + "-" + vi.getBbUid();
  }


  /**
   * Gets the URL of the plug-in catalog, falling back to the default catalog.
   * @return
   */
  public static String getCatalogUrl()
  {
    try
    {
      final NavigationItemControl nic = NavigationItemControl.createInstance("admin_plugin_download");
      return nic.getUrl();
    }
    catch(final Exception e)
    {
      // Any failure, including a missing navigation item, falls back to the built-in catalog.
      return DEFAULT_B2_CATALOG;
    }
  }

  /**
   * Determine the PlugIn specific bundle name.
   * @param plugInId
   * @return
   */
  public String getBundleName(final Id plugInId)
  {
    // An id whose external string is X gives "PLUGINS_X".
    return "PLUGINS_" + plugInId.toExternalString();
  }

  /**
   * Returns the set of locales in which the bundle is available for the specified PlugIn.
   * If no bundles installed, this should return an empty list.
   * @param plugInId
   * @return List<String>, empty if no bundles installed
   */
  public List<String> getPlugInLocales(final Id plugInId)
  {
    final List<String> locales = new ArrayList<String>();
    final PlugIn plugIn = this.getPlugIn(plugInId);
    // Plug-ins without a default locale report no locales, even if bundle files exist.
    if(StringUtil.isEmpty(plugIn.getDefaultLocale()))
      return locales;
    final File bundleDir = new File(getPlugInDir(plugIn),
        "webapp" + File.separator + "WEB-INF" + File.separator + "bundles");
    if (!bundleDir.exists())
    {
      return locales;
    }
    List<File> fileArray = new ArrayList<File>();
    fileArray.addAll(Arrays.asList(bundleDir.listFiles()));
    // matches() must cover the whole name, so the lazy group still captures the full locale. For
    // example, "bb-manifest-en_US.properties" gives "en_US". Names containing a hyphen in the
    // locale do not match.
    final Pattern pattern = Pattern.compile("bb-manifest-(\\w+?)\\.properties");
    for(File file : fileArray)
    {
      final String fileName = file.getName();
      final Matcher matcher = pattern.matcher(fileName);
      if(matcher.matches())
      {
        final String localeName = matcher.group(1);
        locales.add(localeName);
      }
    }
    return locales;
  }

  /**
   * Returns the bundle file for the specified plugin and locale, or null if no such file exists.
   * Falls back to the language and country of a variant locale, the default locale,
   * the plugin's default locale and finally en_US.
   * @param plugInId
   * @param locale
   * @return
   */
  public File getBundleFile(final Id plugInId, final BbLocale locale)
  {
    // Lookup order: the request locale in the plug-in, then the customer override, then
    // language_country when a variant is given, then the system default, then the plug-in default,
    // then en_US. If none exists, the result is null. The customer override is checked only for
    // the exact request locale.
    final PlugIn plugIn = this.getPlugIn(plugInId);
    if(null != plugIn && null != locale)
    {
      final File bundleDir = new File(getPlugInDir(plugIn),
                  "webapp/WEB-INF/bundles");
      final File systemLocaleDir = ConfigurationServiceFactory.getInstance().getLocaleDir();

      // Check the request locale
      File f = getPluginBundle(bundleDir, locale.getLocale());
      if(f.exists())
      {
        return f;
      }

      f = getCustomerBundle(plugIn, systemLocaleDir, locale.getLocale());
      if(f.exists())
      {
        return f;
      }

      // if we were given a variant, try just the language_country
      final Locale localeObj = locale.getLocaleObject();
      if(null != localeObj && StringUtil.notEmpty(localeObj.getVariant()))
      {
        // For example, a locale with a variant such as en_US_x falls back to en_US.
        final Locale fallbackLocale = new Locale(localeObj.getLanguage(), localeObj.getCountry());
        f = getPluginBundle(bundleDir, fallbackLocale.toString());
        if(f.exists())
        {
          if (_logSvc.isDebugEnabled())
          {
            _logSvc.logDebug("Found fallback locale [" + fallbackLocale
                + "] from provided variant [" + locale.getLocale()
                + "] for Plugin [" + plugInId.toExternalString() + "] at: "
                + f);
          }
          return f;
        }
      }
      // Check the default locale
      final LocaleManager locMgr = LocaleManagerFactory.getInstance();
      BbLocale defaultLocale = locMgr.getDefaultLocale();
      f = getPluginBundle(bundleDir, defaultLocale.getLocale());
      if(f.exists())
      {
        return f;
      }

      // If not in the request or the default, then use the default locale specified
      // by the plug-in (if any).
      f = getPluginBundle(bundleDir, plugIn.getDefaultLocale());
      if(f.exists())
      {
        return f;
      }

      // Finally, check en_US
      final BbLocale systemDefLocale = locMgr.getLocale("en_US");
      f = getPluginBundle(bundleDir, systemDefLocale.getLocale());
      if(f.exists())
      {
        return f;
      }

      return null;
    }
    else
      return null;
  }

  /**
   * Get the locale specific bundle for the specified Plugin
   * @param bundleDir
   * @param locale
   * @return
   */
  private File getPluginBundle(final File bundleDir, final String locale)
  {
    return new File(bundleDir, "bb-manifest-" + locale + ".properties");
  }

  /**
   * Get the customer override file for the specified Plugin
   *
   * @param plugIn
   * @param systemLocaleDir
   * @param locale
   * @return
   */
  private File getCustomerBundle(final PlugIn plugIn, final File systemLocaleDir, final String locale)
  {
    // The override path is the locale directory, then the locale, then plugins, then
    // vendorId-handle.properties.
    return new File(systemLocaleDir, locale + "/plugins/" +
      plugIn.getVendorId() + "-" + plugIn.getHandle() + ".properties");
  }

  /**
   * Cache entry class
   *
   */
  static class ViCacheEntry
  {
    Map<String, PlugIn>   _hashPlugIns = new Hashtable<String, PlugIn>();
    List<PlugIn>          _alPlugIns = new ArrayList<PlugIn>();
    List<ContentHandler>  _alContentHandlers = new ArrayList<ContentHandler>();
    Version               _platformVersion = DEFAULT_SYSTEM_VERSION;
    Version               _contentSystemVersion = null;    // null is valid here
  }
}
