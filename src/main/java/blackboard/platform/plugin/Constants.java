/*
 * Shared string constants for plug-in deployment: relative file paths inside a web application,
 * configuration property names and fixed names.
 */
package blackboard.platform.plugin;

import java.io.File;

/**
 * Constants interface for the Plugin Manager class.
 */
public interface Constants 
{
  /**
   * Built with File.separator so the path matches the host platform; STR_MANIFEST_FILE below uses
   * a fixed forward slash instead.
   */
  static final String STR_WEB_XML = 
      "WEB-INF" + File.separator + "web.xml";
       
  static final String STR_DWR_XML = 
      "WEB-INF" + File.separator + "dwr-open.xml";
      
  static final String IIS_CONFIG_EXE = 
    "tools" + File.separator + "utils" + File.separator + "win"
    + File.separator + "iis-config.exe";

  static final String ADAPTER_PROP =
      "blackboard.service.pluginmanager.param.container-adapter";
  
  static final String IIS_WEB_NAME =
      "blackboard_bb_bb60";

  static final String NET_WEB_APP =
      "webapps-net"; 
  
  static final String STR_MANIFEST_FILE = 
     "WEB-INF/bb-manifest.xml";

  static final String NET_MODULE_CLASS = 
      "blackboard.portal.servlet.DotNetProxyModuleClass";
  
  public static final String CFG_DEPLOY_PLUGINS = "blackboard.service.pluginmanager.param.deploy-plugins";
}
