/*
 * Reads and updates stored tool proxy configurations through a DAO helper built per call, looking
 * them up by tool proxy id, by domain configuration id or by row id. loadAllWithCounts adds to
 * each loaded configuration counts taken from the resource handler and message tables. setStatus
 * loads, changes and stores configurations one at a time. getDomainName reads the primary host of
 * a Basic LTI domain configuration rather than a tool configuration.
 */
package blackboard.platform.blti.impl;

import blackboard.data.blti.BasicLTIDomainConfig;
import blackboard.data.blti.LTIMessage;
import blackboard.data.blti.LTIMessageDef;
import blackboard.data.blti.LTIResourceHandler;
import blackboard.data.blti.LTIResourceHandlerDef;
import blackboard.data.blti.LTIToolConfig;
import blackboard.data.blti.LTIToolConfigDef;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.blti.BasicLTIDomainConfigDAO;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.blti.LTIToolConfigManager;

import java.util.List;

/**
 * Keeps the configuration of each registered LTI tool proxy.
 */
public class LTIToolConfigManagerImpl implements LTIToolConfigManager
{
  private DAOSupport<LTIToolConfig> getSupport()
  {
    return new DAOSupport<LTIToolConfig>(LTIToolConfig.class);
  }

  public void deleteByToolProxyId(Id toolProxyId)
  {
    DAOSupport<LTIToolConfig> support = getSupport();
    DeleteQuery query = new DeleteQuery(support.getMap());
    // Every configuration row whose tool proxy id matches is deleted.
    query.getCriteria().add(query.getCriteria().equal(LTIToolConfigDef.LTI_TOOL_PROXY_ID, toolProxyId));
    support.execute(query);
  }

  public LTIToolConfig loadByToolProxyId(Id toolProxyId) throws KeyNotFoundException
  {
    DAOSupport<LTIToolConfig> support = getSupport();
    SimpleSelectQuery query = new SimpleSelectQuery(support.getMap(), "c");
    query.addWhere(LTIToolConfigDef.LTI_TOOL_PROXY_ID, toolProxyId);
    // Expects one configuration per tool proxy; when none matches, load throws
    // KeyNotFoundException as declared.
    return support.load(query);
  }

  /**
   * Every configuration, with the number of resource handlers of its tool proxy as resource
   * count and the number of its messages (the places it can be launched from) as placement count.
   */
  public List<LTIToolConfig> loadAllWithCounts()
  {
    List<LTIToolConfig> configs = getSupport().loadAll();
    DAOSupport<LTIResourceHandler> handlers = new DAOSupport<LTIResourceHandler>(LTIResourceHandler.class);
    DAOSupport<LTIMessage> messages = new DAOSupport<LTIMessage>(LTIMessage.class);
    // Each configuration gets two queries, both filtered by its tool proxy id, and the counts are
    // the sizes of the loaded lists: a proxy with three handler rows and no messages gets resource
    // count 3 and placement count 0.
    for (LTIToolConfig config : configs)
    {
      SimpleSelectQuery handlerQuery = new SimpleSelectQuery(handlers.getMap(), "h");
      handlerQuery.addWhere(LTIResourceHandlerDef.LTI_TOOL_PROXY_ID, config.getToolProxyId());
      config.setResourceCount(handlers.loadList(handlerQuery).size());

      SimpleSelectQuery messageQuery = new SimpleSelectQuery(messages.getMap(), "m");
      messageQuery.addWhere(LTIMessageDef.LTI_TOOL_PROXY_ID, config.getToolProxyId());
      config.setPlacementCount(messages.loadList(messageQuery).size());
    }
    return configs;
  }

  public void setStatus(List<Id> ids, LTIToolConfig.Status status) throws KeyNotFoundException
  {
    DAOSupport<LTIToolConfig> support = getSupport();
    for (Id id : ids)
    {
      // An unknown id stops the loop with KeyNotFoundException, so the ids after it are not
      // updated.
      LTIToolConfig config = support.loadById(id);
      config.setConfigStatus(status);
      support.persist(config);
    }
  }

  public List<LTIToolConfig> loadByBasicLTIDomainConfig(Id domainConfigId) throws KeyNotFoundException
  {
    DAOSupport<LTIToolConfig> support = getSupport();
    SimpleSelectQuery query = new SimpleSelectQuery(support.getMap(), "c");
    query.addWhere(LTIToolConfigDef.BLTI_DOMAIN_CONFIG_ID, domainConfigId);
    // Returns every configuration linked to the domain configuration.
    return support.loadList(query);
  }

  /**
   * @return the primary host of the domain configuration
   */
  public String getDomainName(Id domainId) throws KeyNotFoundException
  {
    BasicLTIDomainConfig config = BasicLTIDomainConfigDAO.getInstance().loadById(domainId);
    // A domain configuration with no primary host is reported as not found, so callers handle it
    // like a missing id.
    if (config.getPrimaryHost() == null)
    {
      throw new KeyNotFoundException("Basic LTI domain configuration " + domainId + " has no primary host");
    }
    // Only the domain part of the primary host is returned.
    return config.getPrimaryHost().getDomain();
  }
}
