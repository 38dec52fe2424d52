/*
 * Carries out deployment steps for a plug-in in a virtual installation: registering and removing
 * its web app with the container adapter, and registering and removing the extensions declared in
 * its WEB-INF/bb-manifest.xml. For each call, the web app location and unique handle come from
 * PlugInManager. Only the JAVA_WEBAPP and JAVA_EXT_WEBAPP deploy types lead to any work, and
 * extension work is done only for JAVA_EXT_WEBAPP. Each register and remove helper catches and
 * logs its own exceptions, so a failing step neither stops the next one nor reaches the caller.
 */
package blackboard.platform.plugin;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.extension.ExtensionPluginInfo;
import blackboard.platform.extension.impl.ExtensionPointTemplate;
import blackboard.platform.extension.impl.ExtensionTemplate;
import blackboard.platform.extension.impl.ModuleTemplate;
import blackboard.platform.extension.impl.ModuleXmlContentHandler;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.extension.service.impl.ExtensionRegistryService;
import blackboard.platform.log.LogService;
import blackboard.platform.servlet.ContainerAdapter;
import blackboard.platform.servlet.ContainerAdapterFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.util.FileUtil;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This component carries out the actual mechanics of deploying and undeploying
 * plug-ins. To deploy a plug-in means to:
 * <ul>
 * <li> Register its web apps</li>
 * <li> Load any web extensions</li>
 * </ul>
 * <p>
 * An undeploy operation will:
 * <ul>
 * <li> Unregister its web apps</li>
 * <li> Unregister its web extensions</li>
 * </ul>
 */
class Deployer
{
  PlugInManager _pinMgr;
  File _bbRoot;
  /**
   * Taken once from PlugInManager at construction; when it is null, web app registration and
   * removal are skipped.
   */
  ContainerAdapter _adapter;
  LogService _logSvc;

  Deployer(PlugInManager pinMgr, File bbRoot, LogService log)
  {
    _pinMgr = pinMgr;
    _bbRoot = bbRoot;
    _adapter = _pinMgr.getContainerAdapter();
    _logSvc = log;
  }

  void deploy(PlugIn plugIn, VirtualInstallation vi)
  {
    File webAppLocation = _pinMgr.getWebAppLocation(plugIn, vi);
    String uniqueHandle = _pinMgr.getUniqueHandle(plugIn, vi);

    // Deploy web app
    if(plugIn.getDeployType() == PlugIn.DeployType.JAVA_WEBAPP)
    {
      registerWebApp(webAppLocation, uniqueHandle);
    }
    else if(plugIn.getDeployType() == PlugIn.DeployType.JAVA_EXT_WEBAPP)
    {
      registerWebApp(webAppLocation, uniqueHandle);
      // check for signatures of extensions and register.
      // will not signature check unless Status is AVAILABLE
      if(PlugIn.Status.AVAILABLE.equals(plugIn.getStatus()))
      {
        // The signature result does not block registration; an unsigned plug-in is still
        // registered, with signed false carried in its ExtensionPluginInfo.
        boolean signed = new PlugInSignatureValidator().validate(_pinMgr, plugIn, vi);
        registerWebExtensions(signed, webAppLocation, uniqueHandle, plugIn);
      }
    }
  }

  void makeAvailable(PlugIn plugIn, VirtualInstallation vi)
  {
    if(plugIn.getDeployType() != PlugIn.DeployType.JAVA_EXT_WEBAPP)
    {
      return;
    }

    // The signature is checked again on every call, so a change in signing since deploy is picked
    // up.
    boolean plugInWasSigned = new PlugInSignatureValidator().validate(_pinMgr, plugIn, vi);

    registerWebExtensions(plugInWasSigned, _pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi), plugIn);
  }

  /**
   * Removes only the extensions; the web app stays registered until undeploy.
   */
  void makeUnavailable(PlugIn plugIn, VirtualInstallation vi)
  {
    if(plugIn.getDeployType() != PlugIn.DeployType.JAVA_EXT_WEBAPP)
    {
      return;
    }

    unregisterWebExtensions(_pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi));
  }

  void undeploy(PlugIn plugIn, VirtualInstallation vi)
  {
    // Plug-in caches keyed by vendor id and handle are flushed before any unregistration starts.
    flushCaches(plugIn);

    if(plugIn.getDeployType() == PlugIn.DeployType.JAVA_WEBAPP)
    {
      unregisterWebApp(_pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi));
    }
    else if(plugIn.getDeployType() == PlugIn.DeployType.JAVA_EXT_WEBAPP)
    {
      // Extensions are removed before the web app that declares them.
      unregisterWebExtensions(_pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi));
      unregisterWebApp(_pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi));
    }

    System.gc();
  }

  private void flushCaches(final PlugIn plugIn)
  {
    PluginObjectCache.flushCaches(plugIn.getVendorId(), plugIn.getHandle());
  }

  /**
   * Registration happens only when the directory holds a web.xml and an adapter exists; otherwise
   * nothing is registered and nothing is logged.
   */
  private void registerWebApp(final File webappDir, final String uniqueHandle)
  {
    try
    {
      // check to see if there is a web.xml file.
      File webXml = new File(webappDir, Constants.STR_WEB_XML);
      if((_adapter != null) && (webXml.exists()))
      {
        // The copy step runs inside doPrivileged, so its file access is checked against this
        // class's permissions rather than the caller's, and it starts before the container
        // registration.
        AccessController.doPrivileged(new PrivilegedAction<Boolean>()
        {
          @Override
          public Boolean run()
          {
            TagLibAjaxDeployer ajaxDeployer = new TagLibAjaxDeployer(webappDir, uniqueHandle);
            ajaxDeployer.run();
            return Boolean.TRUE;
          }
        });
        _adapter.registerWebApp(webappDir, uniqueHandle);
      }
    }
    catch(Exception e)
    {
      _logSvc.logError("Could not register webapp for " + uniqueHandle + ". Reason: " + e.getMessage(), e);
    }
  }

  /**
   * The container adapter is fetched from ContainerAdapterFactory on each call instead of using
   * the stored _adapter field.
   */
  private void registerWebExtensions(boolean signed, File webappDir, String uniqueHandle, PlugIn plugIn)
  {
    try
    {
      List<ExtensionTemplate> extensionTemplates = getPluginExtensions(webappDir);
      ExtensionPluginInfo pluginInfo = new ExtensionPluginInfo(plugIn.getVendorId(), plugIn.getHandle(), signed, uniqueHandle, webappDir);

      // register new extensions
      ContainerAdapter containerAdapter = ContainerAdapterFactory.getContainerAdapter();
      containerAdapter.registerExtensions(extensionTemplates, pluginInfo);
    }
    catch(Exception e)
    {
      _logSvc.logError("Could not register extensions for " + uniqueHandle + ". Reason: " + e.getMessage(), e);
    }
  }

  /**
   * The manifest is parsed again, so only the extensions it lists now are removed, each by unique
   * handle, module and id.
   */
  private void unregisterWebExtensions(File webappDir, String uniqueHandle)
  {
    try
    {
      ExtensionRegistryService extSvc = (ExtensionRegistryService)ExtensionRegistryFactory.getInstance();
      List<ExtensionTemplate> extensionTemplates = getPluginExtensions(webappDir);

      for(ExtensionTemplate template : extensionTemplates)
      {
        // Extension point templates are skipped, so extension points declared by the plug-in stay
        // registered.
        if(!(template instanceof ExtensionPointTemplate))
        {
          extSvc.removePluginExtension(uniqueHandle, template.getModule(), template.getId());
        }
      }
    }
    catch(Exception e)
    {
      _logSvc.logError("Could not register extensions for " + uniqueHandle + ". Reason: " + e.getMessage(), e);
    }
  }

  /**
   * Collects the extensions of every definition element in document order; for example, two
   * definitions with three and two extensions give a list of five. Parse and file errors reach the
   * calling helper, which logs them.
   */
  private List<ExtensionTemplate> getPluginExtensions(File webappDir) throws FileNotFoundException, IOException, SAXException
  {
    List<ExtensionTemplate> result = new ArrayList<ExtensionTemplate>();
    ModuleXmlContentHandler xmlHandler = new ModuleXmlContentHandler();
    File manifestXml = new File(webappDir, "WEB-INF/bb-manifest.xml");

    Document doc = XmlUtil.createDocFromFile(manifestXml.getAbsolutePath());
    NodeList defList = doc.getElementsByTagName("definition");

    for(int loop1 = 0; loop1 < defList.getLength(); loop1++)
    {
      Element defNode = (Element)defList.item(loop1);
      ModuleTemplate moduleTemplate = xmlHandler.parseModule(defNode);
      result.addAll(moduleTemplate.getExtensions());
    }

    return result;
  }

  /**
   * Unlike registration, no web.xml check is made before removal.
   */
  private void unregisterWebApp(File webappDir, String uniqueHandle)
  {
    try
    {
      if(_adapter != null)
      {
        _adapter.removeWebApp(webappDir, uniqueHandle);
      }
    }
    catch(Exception e)
    {
      _logSvc.logError("Could not register webapp for " + uniqueHandle + ". Reason: " + e.getMessage(), e);
    }
  }

  /**
   * Keeps the webapp's copy of dwr-open.xml up to date as a SingletonOperation whose lock id
   * includes the plug-in's unique handle.
   */
  private static class TagLibAjaxDeployer implements SingletonOperation
  {
    /**
     * Represents the parent webapp <code>File</code> location.
     */
    private final File _webDir;

    private final String _uniqueHandle;

    private static final String LOCK_ID = "bb.dwr.deployer";

    /**
     * @param webappDir  The parent webapp folder
     */
    public TagLibAjaxDeployer(File webappDir, String uniqueHandle)
    {
      _webDir = webappDir;
      _uniqueHandle = uniqueHandle;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() throws IOException
    {
      // PrivilegedAction.run cannot throw a checked exception, so the IOException is returned out
      // of the block and rethrown here.
      IOException exc = AccessController.doPrivileged(new PrivilegedAction<IOException>()
      {
        public IOException run()
        {
          try
          {
            File dwrTarget = new File(_webDir, Constants.STR_DWR_XML);

            // copy the open dwr.xml into the webapp when missing or changed
            StringBuilder sb = new StringBuilder();
            sb.append("config");
            sb.append(File.separator);
            sb.append("internal");
            sb.append(File.separator);
            sb.append("dwr-open.xml");
            // The source is config/internal/dwr-open.xml under the configured root directory,
            // built with the platform file separator.
            File dwrSource = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), sb.toString());
            // Copies when the target is missing or its content differs; an identical file is left
            // untouched.
            if(!FileUtil.exists(dwrTarget) || !FileUtil.isSameFileContent(dwrSource, dwrTarget))
            {
              FileUtil.copyFile(  dwrSource, dwrTarget);
            }
          }
          catch(IOException ioe)
          {
            return ioe;
          }
          return null;
        }
      });
      if(exc != null)
        throw exc;
    }

    public int getInterval()
    {
      return 0;
    }

    public String getLockId()
    {
      // The handle is appended with no separator; for example, handle abc gives
      // bb.dwr.deployerabc.
      return LOCK_ID + _uniqueHandle;
    }

    public void run()
    {
      // run does not copy directly; it hands this operation to SingletonManager.execute.
      SingletonManager.execute(this);
    }
  }
}
