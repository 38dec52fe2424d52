/*
 * Records nodes reported dead, then clears what is left of any node that still has no live
 * heartbeat. addDeadNode stores a DeadNode through DeadNodeDAO. cleanUpDeadNodes reloads every
 * record and drops those whose full host name matches an active "app_server" payload from
 * PeerServiceDAO. For each remaining node it recovers queued tasks, removes the node's system
 * config registry row, cleans up data integration, cancels its SQL on PostgreSQL, and finally
 * deletes the record. The database type is read once, at construction.
 */
package blackboard.platform.appserver.service.impl;

import blackboard.data.registry.SystemConfigRegistry;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemConfigRegistryDbLoader;
import blackboard.persist.registry.SystemConfigRegistryDbPersister;
import blackboard.platform.appserver.dao.DeadNodeDAO;
import blackboard.platform.appserver.data.DeadNode;
import blackboard.platform.appserver.service.DeadNodeManager;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.dataintegration.DataIntegrationManagerFactory;
import blackboard.platform.discovery.PeerService;
import blackboard.platform.discovery.impl.PeerServiceDAO;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.util.StringUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class DeadNodeManagerImpl implements DeadNodeManager
{
  /**
   * Source of active heartbeats for getAbsolutelyDeadNodes, supplied through the package-private
   * constructor or by PeerServiceDAO.get().
   */
  private PeerServiceDAO _peerServiceDAO;
  private boolean _isPostgresDatabase;



  // constructors: -------------------------------------------------------------------------------
  public DeadNodeManagerImpl()
  {
    this(PeerServiceDAO.get());
  }

  DeadNodeManagerImpl(PeerServiceDAO peerService)
  {
    _peerServiceDAO = peerService;
    String dbType = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.database.type");
    // Case-insensitive match on "pgsql"; any other or missing type turns off the SQL cancel step
    // in cleanUpDeadNodes.
    _isPostgresDatabase = StringUtil.isEqualIgnoreCase(dbType, "pgsql");
  }

  public boolean isPostgresDatabase()
  {
    return _isPostgresDatabase;
  }

  // DeadNodeManager implementation: -------------------------------------------------------------
  @Override
  public void addDeadNode(String machineName, String fullHostName, String description, String nodeAddress)
  {
    DeadNode deadNode = new DeadNode();

    // try to extract machine name from the full host name.
    if (StringUtil.notEmpty(fullHostName) && StringUtil.isEmpty(machineName))
    {
      // Example: "app1.x.y" gives "app1", and a name with no dot is used whole. A machine name
      // that was passed in is never replaced.
      int dotIndex = fullHostName.indexOf(".");
      machineName = ((-1 == dotIndex) ? fullHostName : fullHostName.substring(0, dotIndex));
    }

    deadNode.setMachineName(machineName);
    deadNode.setFullHostname(fullHostName);
    deadNode.setDescription(description);
    deadNode.setNodeAddress(nodeAddress);
    DeadNodeDAO.get().addIfMissing(deadNode);
  }

  @Override
  public void cleanUpDeadNodes()
  {
    // A node whose host is heartbeating again is skipped, and its record is kept.
    for (DeadNode deadNode : getAbsolutelyDeadNodes(loadDeadNodes()))
    {
      String machineName = getMachineName(deadNode);

      // With no machine name, the task, registry and data-integration steps are skipped, but SQL
      // cancelling and record deletion still run.
      if (StringUtil.notEmpty(machineName))
      {
        QueuedTaskManagerFactory.getInstance().recoverQueuedTasksForDeadNode(machineName);

        try
        {
          SystemConfigRegistry scReg = SystemConfigRegistryDbLoader.Default.getInstance().loadByHostName(machineName);
          // A missing registry row is expected and ignored. Other persistence errors are logged,
          // so the rest of the node's cleanup still runs.
          SystemConfigRegistryDbPersister.Default.getInstance().deleteById(scReg.getId());
        }
        catch (KeyNotFoundException e)
        {
          // if there is no entry for this host, ignore
        }
        catch (PersistenceException e)
        {
          LogServiceFactory.getInstance().logError("Error in cleaning up system config registry for a dead node '" + machineName + "'", e);
        }

        DataIntegrationManagerFactory.getInstance().cleanupDataIntegrationForDeadNode(machineName);
      }

      if (_isPostgresDatabase)
      {
        killSqlOnDeadNode(deadNode);
      }

      // Deleted last, so an unchecked exception from an earlier step leaves the record in place
      // for the next run.
      DeadNodeDAO.get().delete(deadNode);
    }
  }


  // private helper methods: ---------------------------------------------------------------------
  private void killSqlOnDeadNode(DeadNode deadNode)
  {
    String nodeAddress = deadNode.getNodeAddress();

    // Without a captured node address there is no way to find the node's SQL.
    if (StringUtil.isEmpty(nodeAddress))
    {
      return;
    }

    List<PgStatActivityData> runningQueries = DeadNodeManagerDAO.getActiveQueriesOnNode(nodeAddress);
    // Each query on the node's address is logged and then cancelled in turn; the catch stops one
    // failure from ending the loop.
    for (PgStatActivityData runningQuery : runningQueries)
    {
      LogServiceFactory.getInstance().logWarning(MessageFormat.format("Issuing request to terminate the following backend process: {0}.", runningQuery.toString()));
      try
      {
        DeadNodeManagerDAO.cancelRunningQuery(runningQuery);
      }
      catch (Exception ex)
      {
        String errorMessage = MessageFormat.format("Exception canceling running SQL query for node '{0}:{1}'", deadNode.getFullHostname(), deadNode.getNodeAddress());
        LogServiceFactory.getInstance().logError(errorMessage, ex);
      }
    }
  }

  protected String getMachineName(DeadNode deadNode)
  {
    String machineName = deadNode.getMachineName();
    String fullHostname = deadNode.getFullHostname();

    if (StringUtil.isEmpty(machineName) && StringUtil.notEmpty(fullHostname))
    {
      int dotIndex = fullHostname.indexOf('.');
      // Unlike addDeadNode, a host name that starts with a dot gives no machine name here, because
      // dotIndex must be above zero.
      if (dotIndex > 0)
      {
        machineName = fullHostname.substring(0, dotIndex);
      }
    }

    return machineName;
  }

  protected List<DeadNode> getAbsolutelyDeadNodes(List<DeadNode> deadNodes)
  {
    List<PeerService> activeAppServers = _peerServiceDAO.loadActiveByService("app_server");

    Set<String> activeAppServerPayloads = activeAppServers.stream()
            .map(aps -> aps.getPayload()).collect(Collectors.toSet());

    // a payload starts with the app server entry and may be followed by further comma separated fields
    List<DeadNode> trulyDeadNodes = deadNodes.stream()
            .filter(dn -> {
              String appServerEntry = "app_server://" + dn.getFullHostname();
              return activeAppServerPayloads.stream()
                      .noneMatch(p -> appServerEntry.equals(p) || (p != null && p.startsWith(appServerEntry + ",")));
            })
            .collect(Collectors.toList());

    return trulyDeadNodes;
  }

  private List<DeadNode> loadDeadNodes()
  {
    return DeadNodeDAO.get().loadAll();
  }
}
