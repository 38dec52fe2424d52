/*
 * Publishes this node's "app_server" heartbeat and turns heartbeats that have gone stale into
 * dead-node reports. registerAppServer builds a comma-separated payload of host name, version and
 * node address, deletes any rows with that exact payload, then registers it through
 * PeerDiscoveryManagerFactory. purgeStaleHeartbeatsAndNotify finds payloads seen only before a
 * cutoff, passes each host and address to DeadNodeManager.addDeadNode, then deletes those rows.
 * getValueFromPayload reads the fields back by label.
 */
package blackboard.platform.appserver.service.impl;

import blackboard.platform.appserver.service.DeadNodeManager;
import blackboard.platform.appserver.service.NodeHeartbeatManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.discovery.PeerDiscoveryManagerFactory;
import blackboard.platform.discovery.PeerService;
import blackboard.platform.discovery.impl.PeerServiceDAO;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.Version;
import blackboard.platform.plugin.VersionException;
import blackboard.util.StringUtil;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class NodeHeartbeatManagerImpl implements NodeHeartbeatManager
{
  private PeerServiceDAO _peerServiceDAO;
  /**
   * Fixed clock for getStaleAppServers; null means the current time. getStaleAppServers calls add
   * on the object returned here, so an injected calendar is itself shifted by each call.
   */
  private Calendar _cal;


  // constructors: -------------------------------------------------------------------------------
  public NodeHeartbeatManagerImpl()
  {
    this(PeerServiceDAO.get(), null);
  }

  NodeHeartbeatManagerImpl(PeerServiceDAO peerService, Calendar cal)
  {
    _peerServiceDAO = peerService;
    _cal = cal;
  }


  // NodeHeartbeatManager implementation: --------------------------------------------------------
  @Override
  public void registerAppServer()
  {
    String nodeHeartbeatPayload = getPayload();

    // remove all heartbeats (regardless of expiration) for this node
    PeerServiceDAO.get().deleteByServiceAndPayloads("app_server", new HashSet<>(Arrays.asList(nodeHeartbeatPayload)));

    // register the node
    PeerDiscoveryManagerFactory.getInstance().registerService("app_server", nodeHeartbeatPayload, true);
  }

  @Override
  public void unregisterAppServer()
  {
    PeerDiscoveryManagerFactory.getInstance().unregisterServiceAndKeepHeartbeat("app_server");
  }

  /**
   * Purge stale (expired) app server heartbeats and notify the dead node recovery.
   *
   * @param staleInSec  staleness in seconds
   */
  @Override
  public void purgeStaleHeartbeatsAndNotify(int staleInSec)
  {
    Set<String> staleHeartbeatPayloads = getStaleAppServers(staleInSec);

    if (!staleHeartbeatPayloads.isEmpty())
    {
      for (String payload : staleHeartbeatPayloads)
      {
        String appServerFullHostName = getAppServer(payload);
        String appServerAddress = getNodeAddress(payload);
        if (StringUtil.notEmpty(appServerFullHostName))
        {
          DeadNodeManager.Factory.getInstance().addDeadNode(null,
                  appServerFullHostName,
                  "no node heartbeat registered for " + staleInSec + " seconds.",
                  appServerAddress);
        }
      }

      // Rows are removed only after every dead node has been recorded.
      PeerServiceDAO.get().deleteByServiceAndPayloads("app_server", staleHeartbeatPayloads);
    }
  }

  protected Set<String> getStaleAppServers(int staleInSec)
  {
    // get the current date and subtract staleInSeconds to get the cutoff for "too far in the past"
    Calendar cutoff = getCurrentCalendar();
    // Example: with staleInSec 300 and a clock at 12:10:00, the cutoff is 12:05:00, so a row last
    // seen at 12:04:59 is stale.
    cutoff.add(Calendar.SECOND, staleInSec * -1);

    // groupingBy creates no key for an empty group, so either list below may be null;
    // getServicePayloads turns that into an empty set.
    Map<Boolean, List<PeerService>> staleAndActiveServices = _peerServiceDAO.loadByService("app_server")
            .stream().collect(Collectors.groupingBy(pss -> pss.getLastSeen().before(cutoff)));

    Set<String> activeAppServers = getServicePayloads(staleAndActiveServices.get(false));
    Set<String> staleAppServers = getServicePayloads(staleAndActiveServices.get(true));
    // A payload that has both an old row and a fresh row counts as active and is not reported.
    staleAppServers.removeAll(activeAppServers);

    return staleAppServers;
  }

  private Calendar getCurrentCalendar()
  {
    return ((null != _cal) ? _cal : Calendar.getInstance());
  }

  private Set<String> getServicePayloads(List<PeerService> services)
  {
    return ((null != services) ? services.stream().map(PeerService::getPayload).collect(Collectors.toSet()) : new HashSet<>());
  }

  private String getPayload()
  {
    String nodeAddress = getNodeAddress();
    String payload = String.format("%s%s,%s%s,%s%s",
            "app_server://",
            ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.appserver.fullhostname"),
            "bb_version:",
            ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.version.number"),
            "node_address:",
            nodeAddress);
    return payload;
  }

  @VisibleForTesting
  String getNodeAddress()
  {
    ConfigurationService configService = ConfigurationServiceFactory.getInstance();
    String externalName = configService.getBbProperty("bbconfig.appserver.external.address");

    // A configured external address is returned as it is, without resolving; otherwise the machine
    // name is resolved to an IP string.
    if (StringUtil.notEmpty(externalName))
    {
      return externalName;
    }

    String myHostName = configService.getBbProperty("bbconfig.appserver.machinename");
    try
    {
      InetAddress address = InetAddress.getByName(myHostName);
      return address.getHostAddress();
    }
    catch (Exception ex)
    {
      LogServiceFactory.getInstance().logError("Error getting IP address for host '" + myHostName + "'", ex);
    }
    // If the lookup fails, the payload carries an empty node_address, which getNodeAddress(String)
    // turns into null.
    return "";
  }

  @Override
  public String getAppServer(String payload)
  {
    return getValueFromPayload(payload, "app_server://");
  }

  @Override
  public Version getVersion(String payload) throws VersionException
  {
    String versionString = getValueFromPayload(payload, "bb_version:");
    // Version.parse may throw VersionException for a malformed value; a missing field gives null.
    return (null != versionString) ? Version.parse(versionString) : null;
  }

  @Override
  public String getNodeAddress(String payload)
  {
    String nodeAddress = getValueFromPayload(payload, "node_address:");
    // Guava's isInetAddress accepts only IP literals, so a host name stored as the address gives
    // null rather than a DNS lookup.
    return ((StringUtil.notEmpty(nodeAddress) && InetAddresses.isInetAddress(nodeAddress)) ? nodeAddress : null);
  }


  // protected helper methods: -------------------------------------------------------------------
  /**
   * Get the value for the given label from the payload
   * E.g. payload is "label1:value1,label2:value2,label3:value3".  if fieldName is set to be label2, then the result is "value2".
   */
  @VisibleForTesting
  String getValueFromPayload(String payload, String fieldName)
  {
    String value = null;
    if (StringUtil.notEmpty(payload) && StringUtil.notEmpty(fieldName))
    {
      fieldName = fieldName.trim();
      if (payload.contains(fieldName))
      {
        String[] items = payload.split(",");
        for (String item : items)
        {
          item = item.trim();
          if (item.startsWith(fieldName))
          {
            value = item.substring(fieldName.length()).trim();
            break;
          }
        }
      }
    }
    return value;
  }
}
