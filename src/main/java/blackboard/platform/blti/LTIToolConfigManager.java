package blackboard.platform.blti;

import blackboard.data.blti.LTIToolConfig;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;

import java.util.List;

/**
 * Use LTIToolConfigManagerFactory.getInstance() to get an implementation. It is produced through
 * TransactionInterfaceFactory. Methods taking an Id signal a missing record with
 * KeyNotFoundException. loadAllWithCounts and deleteByToolProxyId declare no checked exception.
 */
public interface LTIToolConfigManager
{
    /**
     * Deletes basicLTIToolConfig entry with this toolProxyId.
     */
    public void deleteByToolProxyId(Id toolProxyId);

    /**
     * Loads a basicLTIToolConfig with the given toolProxyId.
     *
     * @param toolProxyId
     *  Id of the tool proxy registered with this installation.
     */
    public LTIToolConfig loadByToolProxyId(Id toolProxyId) throws KeyNotFoundException;

    /**
     * Loads all records with counts
     *
     * @return - List of LTIToolConfig objects with counts
     */
    public List<LTIToolConfig> loadAllWithCounts();

    /*
     * Sets status of all integrations with id in the passed list to the passed status
     */
    public void setStatus(List<Id> ids, LTIToolConfig.Status status) throws KeyNotFoundException;

    /**
     * Loads all BasicLTIToolConfig objects using a domain
     *
     * @param domainConfigId Id of the domain config
     * @return - List of LTIToolConfig objects
     */
    public List<LTIToolConfig> loadByBasicLTIDomainConfig(Id domainConfigId) throws KeyNotFoundException;

    /**
     * Returns the fully qualified domain name for the supplied domain
     * @return the fully qualified domain name.
     * @throws KeyNotFoundException
     */
    public String getDomainName(Id domainId) throws KeyNotFoundException;
}
