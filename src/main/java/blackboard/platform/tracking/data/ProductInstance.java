/*
 * Collects tracking data for one virtual installation: its first matching virtual host, all
 * activity summaries and the non-hidden LMS integrations, each wrapped as an IntegrationInstance.
 * The constructor sets the context to the given installation for the whole collection and releases
 * it in finally. A VirtualSystemException raised before the installation is stored goes to the
 * caller. That covers a null input and no matching host. Every other failure is logged and leaves
 * a partly filled object.
 */
package blackboard.platform.tracking.data;

import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tracking.persist.ProductInstanceActivityDbLoader;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.platform.vxi.service.VirtualSystemException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductInstance
{
  /**
   * Shared by the null-argument check and the no-matching-host case, so both report the same
   * message.
   */
  private static final String NULL_CONSTRUCTOR_PARAMS = ProductInstance.class + " constructor requires the following input: a valid VirtualInstallation object and a valid VirtualHost object.";

  private VirtualInstallation _vi             = null;
  /**
   * Holds every virtual host in the system, not only the hosts mapped to this installation.
   */
  private List<VirtualHost> _vhList          = null;
  private VirtualHost _defaultVh             = null;
  private List<ProductInstanceActivity> _activitySummaries = null;
  private List<IntegrationInstance> _integrations         = null;


  public ProductInstance(VirtualInstallation vi) throws VirtualSystemException
  {
    if (vi == null)
    {
      throw new VirtualSystemException(NULL_CONSTRUCTOR_PARAMS);      
    }

    ContextManager ctxMgr = null;
    try
    {

      // Set context with this instance's virtual installation:
      ctxMgr = ContextManagerFactory.getInstance();
      ctxMgr.setContext(vi);

      // Get services necessary to collect complete information about instance:
      VirtualInstallationManager vxiMgr = VirtualInstallationManagerFactory.getInstance();

      if (vxiMgr == null)
      {
        // This is caught by the general handler below and only logged, so the caller gets an
        // object with every field null.
        throw new RuntimeException("Cannot instantiate ProductInstance object without the following services: VirtualInstallationManager.");
      }

      // Find the first virtual host that maps to this virtual installation:
      _vhList = vxiMgr.getAllVirtualHosts();

      VirtualHost defaultVh = null;
      if (_vhList != null && _vhList.size() > 0 )
      {
        Iterator<VirtualHost> vhIter = _vhList.iterator();
        VirtualHost vh = null;
        // Stops at the first host whose hostname resolves to this installation. With several
        // mapped hosts, the one earliest in the list becomes the default.
        while (vhIter.hasNext() && defaultVh == null)
        {
          vh = vhIter.next();
          if (vi.equals(vxiMgr.getVirtualInstallation(vh.getHostname())))
          {
            defaultVh = vh;
          }
        }
      }

      if (defaultVh == null)
      {
        // No matching virtual host found:
        throw new VirtualSystemException(NULL_CONSTRUCTOR_PARAMS);
      }

      // Store the installation and its default host:
      this.setVirtualInstallation(vi);
      this.setDefaultVirtualHost(defaultVh);

      // Get activity per instance:
      ProductInstanceActivityDbLoader activityDbLoader = (ProductInstanceActivityDbLoader)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("ProductInstanceActivityDbLoader");
      // loadAll takes no installation argument, so it returns whatever the loader yields while the
      // context set above is active.
      List<ProductInstanceActivity> activitySummaries = activityDbLoader.loadAll();
      this.setActivitySummaries(activitySummaries);

      // Get the LMS integration data:
      List<LmsIntegration> integrations = LmsIntegrationManagerExFactory.getInstance(false).getAllIntegrations();
      // With no integrations _integrations stays null, but when every integration is hidden it
      // becomes an empty list.
      if (!integrations.isEmpty())
      {
        List<IntegrationInstance> integrationInstances = new ArrayList<IntegrationInstance>();
        Iterator<LmsIntegration> integrationsIter = null;
        LmsIntegration currIntegration = null;
        for (integrationsIter = integrations.iterator(); integrationsIter.hasNext(); )
        {
          currIntegration = integrationsIter.next();
          if (!currIntegration.isHiddenIntegration())
          {
            // Each IntegrationInstance runs its user-count query while this installation's context
            // is still set.
            integrationInstances.add(new IntegrationInstance(currIntegration));
          }
        }

        this.setIntegrations(integrationInstances);
      }
    }
    catch (VirtualSystemException e)
    {
      // _vi is stored only after a default host is found. A VirtualSystemException thrown before
      // that point is therefore rethrown, while one thrown later is only logged.
      if (_vi == null)
      {
        throw e;
      }
      LogServiceFactory.getInstance().logError("Unable to instantiate ProductInstance object correctly.", e);
      return;
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Unable to instantiate ProductInstance object correctly.", e);
      return;
    }
    finally
    {
      // Runs on every path, including the early returns in both catch blocks and the rethrow.
      if (ctxMgr != null)
      {
        ctxMgr.releaseContext();
      }
    }
  }

  void setVirtualInstallation(VirtualInstallation vi)
  {
    this._vi = vi;
  }
  void setDefaultVirtualHost(VirtualHost vh)
  {
    this._defaultVh = vh;
  }
  void setActivitySummaries(List<ProductInstanceActivity> summaries)
  {
    this._activitySummaries = summaries;
  }
  void setIntegrations(List<IntegrationInstance> integrations)
  {
    this._integrations = integrations;
  }

  public VirtualInstallation getVirtualInstallation()
  {
    return this._vi;
  }
  public VirtualHost getDefaultVirtualHost()
  {
    return this._defaultVh;
  }
  public List<ProductInstanceActivity> getActivitySummaries()
  {
    return this._activitySummaries;
  }
  public List<IntegrationInstance> getIntegrations()
  {
    return this._integrations;
  }
}
