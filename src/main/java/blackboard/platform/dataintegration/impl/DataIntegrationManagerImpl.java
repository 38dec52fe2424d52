package blackboard.platform.dataintegration.impl;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegrationConfigProperties;
import blackboard.platform.dataintegration.DataIntegrationDocument;
import blackboard.platform.dataintegration.DataIntegrationLogCounts;
import blackboard.platform.dataintegration.DataIntegrationLogFactory;
import blackboard.platform.dataintegration.DataIntegrationLoggerCacheListener;
import blackboard.platform.dataintegration.DataIntegrationManager;
import blackboard.platform.dataintegration.framework.DataIntegrationHandler;
import blackboard.platform.dataintegration.framework.DataIntegrationHandlerManager;
import blackboard.platform.dataintegration.framework.DataIntegrationHandlerManagerFactory;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMappingManagerFactory;
import blackboard.platform.dataintegration.mapping.DataIntegrationSISObjectType;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.util.ArrayList;
import java.util.List;

public class DataIntegrationManagerImpl implements DataIntegrationManager
{
	private DataIntegrationDAO _diDAO;
  private DataIntegrationLogCountsDAO _dilcDAO;
  
	/**
	 * Default constructor
	 */
	public DataIntegrationManagerImpl()
	{
		_diDAO = new DataIntegrationDAO();
		_dilcDAO =  new DataIntegrationLogCountsDAO();
	}
	
	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationManager#saveDataIntegration(blackboard.platform.dataintegration.DataIntegration)
	 */
	public void saveDataIntegration(DataIntegration di)
	{
		// This has to be decided before persist: after it, di.getId() is read as the new key for
		// the counts row.
		boolean newIntegration = false;
		if(!Id.isValidPkId(di.getId()))
		{
			newIntegration = true;
		}
		_diDAO.persist(di);
		try
		{
		  // Tells the logger cache for the current virtual installation to refresh, so loggers see
		  // the saved integration.
		  ContextManager cMgr =  ContextManagerFactory.getInstance();
      VirtualInstallation vInst = cMgr.getContext().getVirtualInstallation();
      BbPersistenceManager bbpm = BbPersistenceManager.getInstance(vInst);
      bbpm.notifyCache(DataIntegrationLoggerCacheListener.class.getName(), "dataIntegrationLogger");
		}
		catch(Exception ee)
		{
		  // A cache refresh failure is only logged; the integration stays saved and the counts row
		  // is still created below.
		  DataIntegrationLogFactory.getSystemInstance().logError("Unable to refresh DataIntegrationLoggerCache");
		}
		if(newIntegration)
		{
		  // If it is a new integration, then the log counts need to be zero-ed
		  DataIntegrationLogCounts counts = new DataIntegrationLogCounts();
		  counts.setDataIntegrationId(di.getId());
		  _dilcDAO.persist(counts);
		}
	}
	
	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationManager#loadDataIntegrationsByType(java.lang.String)
	 */
	public List<DataIntegration> loadDataIntegrationsByType(String typeHandle)
	{
		return _diDAO.loadAllDataIntegrationsByType(typeHandle);
	}
	
	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationManager#loadAllDataIntegrations()
	 */
	public List<DataIntegration> loadAllDataIntegrations()
	{
	  return _diDAO.loadAll();
	}

	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationManager#loadById(blackboard.persist.Id)
	 */
	public DataIntegration loadById(Id dataIntegrationId)
			throws KeyNotFoundException, PersistenceRuntimeException 
	{
		return _diDAO.loadById(dataIntegrationId);
	}

	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationManager#loadByGuid(java.lang.String)
	 */
  public DataIntegration loadByGuid(String guid)
      throws KeyNotFoundException
  {
    return _diDAO.loadByGuid(guid);
  }

	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationManager#deleteDataIntegrationById(blackboard.persist.Id)
	 */
	public void deleteDataIntegrationById(Id id)
	{
		_diDAO.deleteById(id);
	}

	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationManager#getIntegrationState(blackboard.platform.dataintegration.DataIntegration)
	 */
	public DataIntegration.IntegrationState getIntegrationState(DataIntegration integration) 
	{
		// The stored state is returned only when a handler exists for the type and its plugin is
		// AVAILABLE; every other case is INACTIVE.
		DataIntegrationHandlerManager handlerMgr = DataIntegrationHandlerManagerFactory.getInstance();
		DataIntegrationHandler handler = handlerMgr.loadByTypeHandle(integration.getTypeHandle());
		
		// If there is no handler for that DI type, the handler has been removed or reconfigured
		// so we report as INACTIVE since this DI is no longer viable.
		if(null == handler)
		{
			return DataIntegration.IntegrationState.INACTIVE;
		}
		
		// Is the Handler implemented by a plugin that is currently enabled?
		PlugIn plugin = PlugInManagerFactory.getInstance().getPlugIn(handler.getPluginsId());
		// A plugin that is present but not AVAILABLE falls through to INACTIVE.
		if(plugin != null)
		{
			if(plugin.getStatus() == PlugIn.Status.AVAILABLE)
			{
				// The plugin associated with the DataIntegration is enabled, is integration state is DataIntegration specific
				return integration.getIntegrationState();
			}
		}
		
		// The plugin isn't present or enabled, so we report the DI as inactive
		return DataIntegration.IntegrationState.INACTIVE;
	}
	
	public List<DataIntegrationDocument> getDocumentation()
	{
  
	  // Global documents come first, then each SIS object type's documents in the order the types
	  // are returned.
	  List<DataIntegrationDocument> documents = new ArrayList<DataIntegrationDocument>();
  
	  // Get global Data Integration documentation
	  documents.addAll(DataIntegrationConfigProperties.getGlobalDocumentation());
	  
	  // Get documention from the SISObjectTypes
	  List <DataIntegrationSISObjectType> sisTypes = DataIntegrationObjectMappingManagerFactory.getInstance().getAllSISObjectTypes();
	  for(DataIntegrationSISObjectType type : sisTypes)
	  {
	    List<DataIntegrationDocument> sisTypeDocuments = type.getDocumentation();
	    // Types with no documentation, null or empty, add nothing.
	    if(null != sisTypeDocuments && !sisTypeDocuments.isEmpty())
	    {
	      documents.addAll(sisTypeDocuments);
	    }
	  }
	  
	  return documents;
	}

	public void cleanupDataIntegrationForDeadNode(String machineName)
	{
	  // No data integration table of this version records a machine name, so a dead node leaves
	  // nothing behind here.
	}
}
