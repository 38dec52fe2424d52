package blackboard.platform.servlet;

import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

/**
 * Static factory for obtaining the configured container adapter
 */
public class ContainerAdapterFactory
{
  /**
   * Stays null until setContainerAdapter is called. Nothing here creates a default.
   */
  private static ContainerAdapter _adapter = null;
  
  /**
   * Gets the container adapter
   * @return the configured container adapter
   */
  public static ContainerAdapter getContainerAdapter() 
  {
    if (_adapter == null) 
    {
      BundleManager bundleMgr = BundleManagerFactory.getInstance();
      BbResourceBundle bundle = bundleMgr.getBundle("plugin");

      // Reading the adapter before it is set always throws, with a message from the "plugin"
      // bundle.
      throw new RuntimeBbServiceException(bundle.getString("init.no.adapter"));
    }    
    return _adapter;
  }
  

  /**
   * Manually override container adapter.  Only use if you know what you are doing.
   * @param adapter
   */
  public static void setContainerAdapter(ContainerAdapter adapter)
  {
    // Passing null makes later get calls throw again.
    _adapter = adapter;
  }

}
