/*
 * Manages tool-provider domain configurations, passing loads and status updates straight to the
 * config DAO and coordinating the multi-step writes. Saving persists the config, then replaces its
 * host records with fresh copies of the primary and secondary hosts; deleting removes placements
 * before the config itself. ensureDomainConfig loads a config by domain or, if none exists, builds
 * one from the global defaults with that domain as primary host and saves it.
 */
package blackboard.platform.blti.impl;

import blackboard.data.blti.BasicLTIDomainConfig;
import blackboard.data.blti.BasicLTIDomainHost;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.blti.BasicLTIDomainConfigDAO;
import blackboard.persist.blti.BasicLTIDomainHostDAO;
import blackboard.platform.blti.BasicLTIDomainConfigManager;
import blackboard.platform.blti.BasicLTIGlobalSettingsManager;
import blackboard.platform.blti.BasicLTIGlobalSettingsManagerFactory;
import blackboard.platform.blti.BasicLTIPlacementManager;

import java.util.List;

public class BasicLTIDomainConfigManagerImpl implements BasicLTIDomainConfigManager
{
    public BasicLTIDomainConfig loadById(Id id) throws KeyNotFoundException 
    {
        return BasicLTIDomainConfigDAO.getInstance().loadById(id);
    }
    
    public BasicLTIDomainConfig loadByDomain(String domain) throws KeyNotFoundException
    {
    	return BasicLTIDomainConfigDAO.getInstance().loadByDomain(domain);
    }

    public List<BasicLTIDomainConfig> loadAll()
    {
        return BasicLTIDomainConfigDAO.getInstance().loadAll();
    }
    
    @Override
    public List<BasicLTIDomainConfig> loadAllWithCounts() 
    {
        return BasicLTIDomainConfigDAO.getInstance().loadAllWithCounts();
    }
    
	public List<Course> loadAssociatedCoursesById(Id id)
	{
		return BasicLTIDomainConfigDAO.getInstance().loadAssociatedCoursesById(id);
	}

    public void deleteById(Id id) 
    {
        // Placements tied to the config are deleted before the config record.
        BasicLTIPlacementManager.Factory.getInstance().deleteByDomainConfigId(id);
    	BasicLTIDomainConfigDAO.getInstance().deleteById(id);
    }

    public void deleteByIds(List<Id> ids)
	{
		// Each id is deleted separately through deleteById, so an exception part way through
		// leaves the earlier ids already deleted.
		for (Id id : ids)
		{
			deleteById(id);
		}
	}

    public void save(BasicLTIDomainConfig config) 
    {
        BasicLTIDomainConfigDAO configDao = BasicLTIDomainConfigDAO.getInstance();
        BasicLTIDomainHostDAO hostDao = BasicLTIDomainHostDAO.getInstance();

        // The hosts are always deleted and re-added when the config is saved.
        configDao.persist(config);

        // When persist has left a valid id, the config's old host records are cleared before the
        // current ones are written.
        if (Id.isValid(config.getId()))
        {
            hostDao.deleteByDomainConfigId(config.getId());
        }

        BasicLTIDomainHost primary = config.getPrimaryHost();
        if (primary != null) { 
            // Resetting the id makes each host save as a new record, and the primary flag is
            // forced to match the host's role whatever the caller set.
            primary.setId(Id.UNSET_ID);
            primary.setBasicLTIDomainConfigId(config.getId());
            primary.setPrimary(true);

            hostDao.persist(primary);
        }

        List<BasicLTIDomainHost> secondaryHosts = config.getSecondaryHosts();
        // getSecondaryHosts must not return null here, since isEmpty is called on it.
        if (!secondaryHosts.isEmpty())
        {
            for (BasicLTIDomainHost secondary : secondaryHosts)
            {
                secondary.setId(Id.UNSET_ID);
                secondary.setBasicLTIDomainConfigId(config.getId());
                secondary.setPrimary(false);

                hostDao.persist(secondary);
            }
        }
    }
    
    public void setStatus(List<Id> domainConfigIds, BasicLTIDomainConfig.Status status)
    {
        BasicLTIDomainConfigDAO dao = BasicLTIDomainConfigDAO.getInstance();
        dao.bulkUpdateStatus(domainConfigIds, status);
    }
    
    public BasicLTIDomainConfig ensureDomainConfig(String domain)
    {
        BasicLTIDomainConfig result = null;
        BasicLTIDomainConfigDAO configDao = BasicLTIDomainConfigDAO.getInstance();
        
        try
        {
            // A KeyNotFoundException is the only case treated as an unknown domain; other
            // exceptions propagate.
            result = configDao.loadByDomain(domain);
        }
        catch (KeyNotFoundException e)
        {
            // Generate a new default config, and save it.
            result = generateNewDefaultConfig();

            BasicLTIDomainHost host = new BasicLTIDomainHost();
            host.setPrimary(true);
            host.setDomain(domain);
            
            result.setPrimaryHost(host);
            
            // The new config is saved through save, which also writes the primary host for the
            // given domain.
            this.save(result);
        }

        return result;
    }
    
    public BasicLTIDomainConfig generateNewDefaultConfig()
    {
        BasicLTIGlobalSettingsManager settingsManager = BasicLTIGlobalSettingsManagerFactory.getInstance();
        BasicLTIDomainConfig result = new BasicLTIDomainConfig();

        // Every field of a new config comes from the global settings manager; nothing is persisted
        // here.
        result.setSendEmail(settingsManager.isSendEmailDefault());
        result.setSendName(settingsManager.isSendNameDefault());
        result.setSendRole(settingsManager.isSendRoleDefault());
        result.setSendBatchUid(settingsManager.isSendBatchUidDefault());
        result.setSendUserData(settingsManager.getDefaultSendUserData());
        
        result.setSplashMessage(settingsManager.getDefaultSplashMessage());
        
        // A new domain is never excluded by default; it needs approval instead.
        BasicLTIDomainConfig.Status defaultStatus = settingsManager.getDefaultToolProviderStatus();
        // Example: a global default of Excluded becomes NeedsApproval, while any other default
        // status is used as is.
        if (defaultStatus == BasicLTIDomainConfig.Status.Excluded) {
	    	defaultStatus = BasicLTIDomainConfig.Status.NeedsApproval;
	    }
        
        result.setStatus(defaultStatus);

        result.setUseSplash(settingsManager.isUseSplashDefault());
        
        return result;
    }
}
