package blackboard.platform.discovery.impl;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.discovery.PeerDiscoveryManager;
import blackboard.platform.discovery.PeerEventListener;
import blackboard.platform.discovery.PeerService;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Peer discovery service manager implementation.
 */
public class PeerDiscoveryManagerImpl implements PeerDiscoveryManager
{
  private static final Log LOG = LogServiceFactory.getInstance();

  /**
   * Shared by every manager instance. registerService and findPeers both call start, which does
   * nothing once the timer exists, and setTimerTask can replace it.
   */
  private static PeerDiscoveryTask TASK = new PeerDiscoveryTask();

  /**
   * List of event listeners
   */
  private final List<PeerEventListener> _eventListeners = new CopyOnWriteArrayList<>();

  /**
   * Snapshot of known services for reporting added/removed events
   */
  private final List<PeerService> _knownServices = new ArrayList<>();

  /**
   * Set of services I have registered
   */
  private final Set<String> _myServices = new HashSet<>();

  /**
   * Current node ID, built once
   */
  private String _nodeId;

  @Override
  public PeerService registerService(String serviceId, String payload)
  {
    if (StringUtil.isEmpty(serviceId))
    {
      throw new IllegalArgumentException("missing service");
    }
    if (StringUtil.isEmpty(payload))
    {
      throw new IllegalArgumentException("missing payload");
    }
    // A service ID can be registered only once per manager, until unregisterService removes it
    // from this set.
    if (_myServices.contains(serviceId))
    {
      throw new IllegalStateException("Attempting to register the same service twice: " + serviceId);
    }

    // The row is keyed by this node's ID and the service ID, so addOrUpdate replaces a row left
    // earlier under the same host and PID.
    PeerService peer = new PeerService(getNodeId(), serviceId, payload);
    PeerServiceDAO.get().addOrUpdate(peer);
    _myServices.add(serviceId);

    // Heartbeats and refreshes begin only after the first registration or lookup on this node.
    TASK.start();

    return peer;
  }

  @Override
  public PeerService registerService(String serviceId, String payload, boolean reregister)
  {
    if (reregister)
    {
      _myServices.remove(serviceId);
    }
    return registerService(serviceId, payload);
  }

  @Override
  public void unregisterServiceAndKeepHeartbeat(String serviceId)
  {
    // the entry stays in the DB and is refreshed by this node's heartbeats
    _myServices.remove(serviceId);
  }

  @Override
  public void unregisterService(String serviceId)
  {
    //removed from DB, since this node's heartbeats would keep the entry alive
    _myServices.remove(serviceId);
    PeerService peer = PeerServiceDAO.get().loadByNodeIdAndService(getNodeId(), serviceId);
    if (null != peer)
    {
      PeerServiceDAO.get().deleteById(peer.getId());
    }
  }

  @Override
  public List<PeerService> findPeers(String serviceId, boolean includeSelf)
  {
    List<PeerService> peers = new ArrayList<>();

    String nodeId = getNodeId();

    PeerServiceDAO peerDao = PeerServiceDAO.get();
    // Stale rows are flagged first, so the active load below excludes nodes that missed
    // heartbeats. The updated-row count is ignored here.
    peerDao.markInactive();

    for (PeerService peer : peerDao.loadActiveByService(serviceId))
    {
      //filter out self
      if (!includeSelf && nodeId.equals(peer.getNodeId()))
      {
        continue;
      }

      peers.add(peer);
    }

    TASK.start();

    return Collections.unmodifiableList(peers);
  }

  /**
   * Gets the node ID, built from the fq hostname:pid (represented as a string).
   *
   * @return node ID
   */
  public String getNodeId()
  {
    // Built once and cached, so later changes to the hostname property are not seen.
    if (null == _nodeId)
    {
      _nodeId = buildNodeId();
    }

    return _nodeId;
  }

  /**
   * Builds the node ID, constraining the hostname length so that hostname,
   * delimiter and PID fit in 255 characters.
   *
   * @return node ID
   */
  protected String buildNodeId()
  {
    String hostname = getHostname();
    String pid = Integer.toString(getPid());

    // This reserves room for the colon and the PID. For example, a 5-digit PID leaves 249 hostname
    // characters, giving an ID of at most 255.
    int maxHostnameLen = 255 - pid.length() - 1;

    if (hostname.length() > maxHostnameLen)
    {
      hostname = hostname.substring(0, maxHostnameLen);
    }

    return hostname + ":" + pid;
  }

  /**
   * Gets the hostname from BbConfig.
   *
   * @return hostname
   */
  protected String getHostname()
  {
    return ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.appserver.fullhostname");
  }

  /**
   * Gets the PID, or a random number if it can't be parsed.
   *
   * @return PID
   */
  protected int getPid()
  {
    String jvmInfo = ManagementFactory.getRuntimeMXBean().getName();
    // Only a name made of leading digits followed by '@' is parsed; anything else falls back to a
    // random value.
    Pattern pattern = Pattern.compile("^(\\d+)@.*");
    Matcher matcher = pattern.matcher(jvmInfo);

    if (matcher.matches())
    {
      return Integer.valueOf(matcher.group(1));
    }

    LogServiceFactory.getInstance().logWarning("Can't parse PID from " + jvmInfo);

    // The fallback may be negative, and it keeps IDs from two nodes on the same host apart only by
    // chance.
    return new Random().nextInt();
  }

  @Override
  public void registerEventListener(PeerEventListener listener)
  {
    if (null == listener)
    {
      throw new IllegalArgumentException("null listener");
    }

    _eventListeners.add(listener);
  }

  @Override
  public List<PeerEventListener> getEventListeners()
  {
    return Collections.unmodifiableList(_eventListeners);
  }

  @Override
  public void sendHeartbeat()
  {
    PeerServiceDAO peerDao = PeerServiceDAO.get();

    String nodeId = getNodeId();
    // This is read before the heartbeat is recorded, so it reflects whether this node's rows were
    // flagged inactive since the previous heartbeat.
    boolean hadInactive = peerDao.hasInactive(nodeId);
    peerDao.updateLastSeen(nodeId);

    if (hadInactive)
    {
      LogServiceFactory.getInstance().logWarning("Peer services were marked inactive by another node.");

      // Listener exceptions are not caught here, so one failure stops the remaining listeners and
      // propagates to the caller.
      for (PeerEventListener listener : _eventListeners)
      {
        listener.nodeResumed();
      }
    }
  }

  @Override
  public void refreshPeerServices()
  {
    // Stale rows are deleted only in passes where markInactive actually flagged something.
    PeerServiceDAO peerDao = PeerServiceDAO.get();

    //mark services from nodes that missed too many heartbeats as "inactive"
    if (peerDao.markInactive() > 0)
    {
      //clean up services from dead nodes
      peerDao.deleteStale();
    }

    List<PeerService> currentServices = peerDao.loadActive();

    //added: in current list but not in previous list
    List<PeerService> added = new ArrayList<>(currentServices);
    // Both differences rely on PeerService equality; a service present in both lists produces no
    // event.
    added.removeAll(_knownServices);

    //removed: in previous list but not in current list
    List<PeerService> removed = new ArrayList<>(_knownServices);
    removed.removeAll(currentServices);

    //update the list of known services
    _knownServices.addAll(added);
    _knownServices.removeAll(removed);

    if (LOG.isDebugEnabled())
    {
      debugLogEvents(added, "added");
      debugLogEvents(removed, "removed");
    }

    for (PeerEventListener listener : _eventListeners)
    {
      for (PeerService service : filterEvents(listener, added))
      {
        // Each callback is isolated, so one failing listener neither skips later events nor
        // reaches the timer thread.
        try
        {
          listener.peerAdded(service);

        }
        catch (Exception e)
        {
          LOG.logError("Listener failed", e);

        }
      }

      for (PeerService service : filterEvents(listener, removed))
      {
        try
        {
          listener.peerRemoved(service);

        }
        catch (Exception e)
        {
          LOG.logError("Listener failed", e);

        }
      }
    }
  }

  private void debugLogEvents(List<PeerService> events, String eventType)
  {
    for (PeerService service : events)
    {
      LOG.logDebug("Peer service " + eventType + ": " + service);
    }
  }

  /**
   * Filter out events the listener shouldn't receive.
   *
   * @param listener event listener
   * @param events list of events
   *
   * @return list of listener's filtered events
   */
  private List<PeerService> filterEvents(PeerEventListener listener, List<PeerService> events)
  {
    List<PeerService> filtered = new ArrayList<>();

    for (PeerService service : events)
    {
      //filter out anything from myself if specified
      if (!listener.listenToSelf() && (service.getNodeId().equals(getNodeId())))
      {
        continue;
      }

      if (listener.listensToService(service.getServiceId()))
      {
        filtered.add(service);
      }
    }

    return filtered;
  }

  /**
   * Allows specifying a different timer task.
   *
   * @param task new timer task
   *
   * @return old timer task
   */
  public static PeerDiscoveryTask setTimerTask(PeerDiscoveryTask task)
  {
    // The replaced task is not stopped; if it was started, it keeps running on its own timer.
    PeerDiscoveryTask original = TASK;
    TASK = task;
    return original;
  }
}
