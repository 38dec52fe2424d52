package blackboard.platform.discovery.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleCountQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.discovery.PeerService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.util.StringUtil;

import java.util.List;
import java.util.Set;

/**
 * DAO for peer services.
 */
public class PeerServiceDAO extends SimpleDAO<PeerService>
{
  /**
   * There is a single shared instance, so the timeouts are read once when the class loads.
   */
  private static final PeerServiceDAO INSTANCE = new PeerServiceDAO();

  private final int _timeoutInactive;

  private final int _timeoutDead;


  public PeerServiceDAO()
  {
    super(PeerService.class);

    ConfigurationService configService = ConfigurationServiceFactory.getInstance();
    // Defaults are 8 and 7200. They are passed unchanged to the mark.inactive and delete.stale
    // queries. A non-numeric value throws during construction and fails creation of INSTANCE.
    _timeoutInactive = Integer.parseInt(configService.getBbProperty(
        "bbconfig.peer.discovery.timeout.inactive", "8"));
    _timeoutDead = Integer.parseInt(configService.getBbProperty(
        "bbconfig.peer.discovery.timeout.dead", "7200"));
  }

  public static PeerServiceDAO get()
  {
    return INSTANCE;
  }

  /**
   * Convenience method for persisting or updating. Checks for an existing peer
   * service and deletes it before adding the new one.
   *
   * @param peer peer service
   *
   * @throws PersistenceRuntimeException
   */
  public void addOrUpdate(PeerService peer)
      throws PersistenceRuntimeException
  {
    // Delete-then-insert keeps at most one row per node ID and service ID.
    PeerService oldService = loadByNodeIdAndService(peer.getNodeId(), peer.getServiceId());

    if (null != oldService)
    {
      LogServiceFactory.getInstance().logWarning("Overwriting existing service entry: " + oldService);
      // The old row is removed by its own ID; the new peer is then persisted as a fresh row.
      deleteById(oldService.getId());
    }

    persist(peer);
  }

  PeerService loadByNodeIdAndService(String nodeId, String serviceId)
  {
    try
    {
      DAOSupport<PeerService> daoSupport = getDAOSupport();

      SimpleSelectQuery query = new SimpleSelectQuery(daoSupport.getMap());
      query.addWhere(PeerServiceDef.NODE_ID, nodeId);
      query.addWhere(PeerServiceDef.SERVICE_ID, serviceId);

      return daoSupport.load(query);

    }
    catch (KeyNotFoundException e)
    {
      // A missing row is reported as null instead of an exception, which addOrUpdate relies on.
      return null;
    }
  }

  /**
   * Load active peers for the specified service ID.
   *
   * @param serviceId service ID
   *
   * @return list of active peers
   */
  public List<PeerService> loadActiveByService(String serviceId)
  {
    // An empty ID would reach loadActive's unfiltered branch and return every service, so it is
    // rejected here.
    if (StringUtil.isEmpty(serviceId))
    {
      throw new IllegalArgumentException("Invalid serviceId");
    }

    return loadActive(serviceId);
  }

  /**
   * Load all peers, active or not, for the specified service ID.
   *
   * @param serviceId service ID
   *
   * @return list of peers
   */
  public List<PeerService> loadByService(String serviceId)
  {
    DAOSupport<PeerService> daoSupport = getDAOSupport();

    SimpleSelectQuery query = new SimpleSelectQuery(daoSupport.getMap());
    query.addWhere(PeerServiceDef.SERVICE_ID, serviceId);

    return daoSupport.loadList(query);
  }

  /**
   * Delete the entries of the service that carry one of the payloads, on any node.
   *
   * @param serviceId service ID
   * @param payloads payloads of the entries to delete
   */
  public void deleteByServiceAndPayloads(String serviceId, Set<String> payloads)
  {
    if (payloads.isEmpty())
    {
      return;
    }
    DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal(PeerServiceDef.SERVICE_ID, serviceId));
    criteria.add(criteria.createBuilder().in(PeerServiceDef.PAYLOAD, payloads.toArray()));
    getDAOSupport().execute(query);
  }

  /**
   * Convenience method for updating last seen date/time for a node.
   *
   * @param nodeId node id
   */
  public void updateLastSeen(String nodeId)
  {
    ExternalModificationQuery query = ExternalQueryFactory.getInstance().loadModify(
        "discovery/peer_service_db_specific/update.last.seen");
    query.setValue("node_id", nodeId);
    getDAOSupport().execute(query);
  }

  /**
   * Load all active peer services.
   *
   * @return list of active services
   */
  public List<PeerService> loadActive()
  {
    return loadActive(null);
  }

  private List<PeerService> loadActive(String serviceId)
  {
    DAOSupport<PeerService> daoSupport = getDAOSupport();

    SimpleSelectQuery query = new SimpleSelectQuery(daoSupport.getMap());

    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal(PeerServiceDef.INACTIVE, Boolean.FALSE));
    // A null or empty ID means no service filter; only the inactive flag applies.
    if (StringUtil.notEmpty(serviceId))
    {
      criteria.add(criteria.equal(PeerServiceDef.SERVICE_ID, serviceId));
    }

    return daoSupport.loadList(query);
  }

  /**
   * Delete all services from dead nodes.
   */
  public void deleteStale()
  {
    ExternalModificationQuery query = ExternalQueryFactory.getInstance().loadModify(
        "discovery/peer_service_db_specific/delete.stale");
    query.setVariable("timeout_dead", _timeoutDead);
    getDAOSupport().execute(query);
  }

  /**
   * Mark services from inactive nodes as inactive.
   *
   * @return number of rows updated
   */
  public int markInactive()
  {
    ExternalModificationQuery query = ExternalQueryFactory.getInstance().loadModify(
        "discovery/peer_service_db_specific/mark.inactive");
    query.setVariable("timeout_inactive", _timeoutInactive);
    getDAOSupport().execute(query);
    // refreshPeerServices uses this count to decide whether to delete stale rows.
    return query.getRowsModified();
  }

  /**
   * Does this node have any inactive services?
   *
   * @param nodeId node id
   *
   * @return true if this node has any inactive services
   */
  public boolean hasInactive(String nodeId)
  {
    DAOSupport<PeerService> daoSupport = getDAOSupport();

    SimpleCountQuery query = new SimpleCountQuery(daoSupport.getMap(), "p");

    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal(PeerServiceDef.INACTIVE, Boolean.TRUE));
    criteria.add(criteria.equal(PeerServiceDef.NODE_ID, nodeId));

    getDAOSupport().execute(query);
    // The count query's result is read as an Integer; any row at all makes this true.
    int rows = (Integer) query.getResult();

    return rows > 0;
  }
}
