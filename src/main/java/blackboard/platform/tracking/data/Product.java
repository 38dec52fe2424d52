/*
 * Gathers product data for tracking: the release number from the system registry, the license
 * client and product-owned ids, and one ProductInstance per virtual installation. The registry
 * read needs a context, so the constructor sets the context to the first virtual installation,
 * reads the value and releases the context. Only then does it build the instances, each of which
 * sets and releases its own context. Any exception is logged and swallowed, leaving the fields
 * filled so far and null for the rest.
 */
package blackboard.platform.tracking.data;

import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Product
{
  private String _clientId            = null;
  private String _productOwnedId      = null;
  private String _productVersion      = null;
  private List<ProductInstance> _instances = null;

  public Product()
  {
    // Set once the context is released in the try block, so the finally block releases it only
    // when an exception came before that point, and never twice.
    boolean contextReleased = false;
     ContextManager ctxMgr = null;

    try
    {
        LicenseManager licenseMgr = LicenseManagerFactory.getInstance();

        VirtualInstallationManager vxiMgr = VirtualInstallationManagerFactory.getInstance();

        // Require context to get registry 'release_number':
        ctxMgr = ContextManagerFactory.getInstance();
        // This assumes at least one virtual installation exists. An empty list makes get(0) throw,
        // which is logged and leaves every field null.
        ctxMgr.setContext((VirtualInstallation)vxiMgr.getAllVirtualInstallations().get(0));
        SystemRegistryEntryDbLoader sysRegistryLoader = SystemRegistryEntryDbLoader.Default.getInstance();
        setProductVersion(sysRegistryLoader.loadByKey("release_number").getValue());
        // Release the context before setting client and product owned ids, and instances:
        ctxMgr.releaseContext();
        contextReleased = true;

        setClientId(licenseMgr.getClientId());
        setProductOwnedId(licenseMgr.getProductOwnedId());

        List<VirtualInstallation> viList = vxiMgr.getAllVirtualInstallations();
        List<ProductInstance> instances = new ArrayList<ProductInstance>();
        Iterator<VirtualInstallation> iterator = viList.iterator();
        VirtualInstallation vi = null;
        ProductInstance instance = null;
        while (iterator.hasNext())
        {
          vi = iterator.next();
          instance = new ProductInstance(vi);
          instances.add(instance);
        }
        // With no virtual installations, _instances stays null rather than becoming an empty list,
        // so callers of getInstances must handle null.
        if (!instances.isEmpty())
        {
          setInstances(instances);
        } 
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Failed to instantiate Product object correctly.", e);
      return;
    }
    finally
    {
      if (!contextReleased && ctxMgr != null)
      {
        ctxMgr.releaseContext();
      }
    }    
  }

  public void setClientId(String clientId)
  {
    _clientId = clientId;
  }

  public void setProductOwnedId(String productOwnedId)
  {
    _productOwnedId = productOwnedId;
  }

  private void setProductVersion(String productVersion)
  {
    this._productVersion = productVersion;
  }

  private void setInstances(List<ProductInstance> instances)
  {
    this._instances = instances;
  }

  public String getClientId()
  {
    return _clientId;
  }

  public String getProductOwnedId()
  {
    return _productOwnedId;
  }

  public String getProductVersion()
  {
    return _productVersion;
  }

  public List<ProductInstance> getInstances()
  {
    return _instances;
  }
}
