/*
 * Exercises cluster services against the test database and, where present, a Redis server. It
 * covers node heartbeat rows in peer_service and their visibility through peer discovery, purging
 * stale rows into dead nodes, the discovery timer's stop and restart, singleton locks, sharable
 * locks and the Redis service. The own and update helpers pick this node's row from a peer list
 * and run one-parameter SQL on the default connection. Tests that write rows under unique node or
 * service ids delete them at the end. The Redis test passes either with a live server or when
 * every call fails with a connection error.
 */
package blackboard.platform.appserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.db.ConnectionManager;
import blackboard.platform.appserver.dao.DeadNodeDAO;
import blackboard.platform.appserver.data.DeadNode;
import blackboard.platform.appserver.service.DeadNodeManager;
import blackboard.platform.appserver.service.NodeHeartbeatManager;
import blackboard.platform.discovery.PeerDiscoveryManager;
import blackboard.platform.discovery.PeerDiscoveryManagerFactory;
import blackboard.platform.discovery.PeerService;
import blackboard.platform.discovery.impl.PeerDiscoveryTask;
import blackboard.platform.discovery.impl.PeerServiceDAO;
import blackboard.platform.redis.RedisRuntimeException;
import blackboard.platform.redis.RedisService;
import blackboard.platform.redis.RedisServiceFactory;
import blackboard.platform.sharablelock.SharableLockManager;
import blackboard.platform.sharablelock.SharableLockManagerFactory;
import blackboard.test.TestPlatform;
import blackboard.util.singleton.Singleton;
import blackboard.util.singleton.SingletonManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.exceptions.JedisConnectionException;

/**
 * This node's heartbeat is recorded and found among the peers, a heartbeat renews it, a
 * stale node becomes a dead node; a singleton lock is held by one holder at a time; a sharable
 * lock lets shared holders in together and an exclusive one alone.
 */
class ClusterJobsTest
{
  /**
   * Returns the first peer with the given node id, or null when none matches.
   */
  private static PeerService own(List<PeerService> peers, String nodeId)
  {
    return peers.stream().filter(p -> nodeId.equals(p.getNodeId())).findFirst().orElse(null);
  }

  /**
   * Binds nodeId as the only parameter, returns the row count, and releases the connection even
   * when the statement fails.
   */
  private static int update(String sql, String nodeId) throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try (PreparedStatement ps = con.prepareStatement(sql))
    {
      ps.setString(1, nodeId);
      return ps.executeUpdate();
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  @Test
  void theNodeHeartbeatIsRecordedFoundAmongPeersAndRenewed() throws Exception
  {
    TestPlatform.start();
    NodeHeartbeatManager hbm = NodeHeartbeatManager.Factory.getInstance();
    PeerDiscoveryManager pdm = PeerDiscoveryManagerFactory.getInstance();
    String me = pdm.getNodeId();

    // a start registers the node's application server (the node heartbeat service): this
    // process's row, or that of a later start on this host, which replaces it
    assertTrue(PeerServiceDAO.get().loadByService(NodeHeartbeatManager.APP_SERVER_SERVICE_ID).stream()
                   .anyMatch(p -> "localhost".equals(hbm.getAppServer(p.getPayload()))));
    // Registers again so this node's own row is current for the checks below.
    hbm.registerAppServer();
    // With true, the result includes this node's row. With false, it has none for this node, as
    // the later assertion expects.
    PeerService mine = own(pdm.findPeers(NodeHeartbeatManager.APP_SERVER_SERVICE_ID, true), me);
    assertEquals("localhost", hbm.getAppServer(mine.getPayload()));
    assertEquals("1.0.0", hbm.getVersion(mine.getPayload()).toString());
    assertEquals("127.0.0.1", hbm.getNodeAddress(mine.getPayload()));
    assertEquals(null, own(pdm.findPeers(NodeHeartbeatManager.APP_SERVER_SERVICE_ID, false), me));

    // missed heartbeats make a node inactive for its peers (another node here: this one's own
    // discovery timer may beat at any time); its next heartbeat brings it back
    PeerService quiet = new PeerService("quiet" + System.nanoTime() + ":1", NodeHeartbeatManager.APP_SERVER_SERVICE_ID,
                                        mine.getPayload());
    // A last-seen time one hour back makes quiet stale for the active-peer lookup.
    Calendar hourAgo = Calendar.getInstance();
    hourAgo.add(Calendar.HOUR, -1);
    quiet.setLastSeen(hourAgo);
    PeerServiceDAO.get().addOrUpdate(quiet);
    // Even with true, a peer silent for an hour is absent from the result.
    assertEquals(null, own(pdm.findPeers(NodeHeartbeatManager.APP_SERVER_SERVICE_ID, true), quiet.getNodeId()));
    update("DELETE FROM peer_service WHERE node_id = ?", quiet.getNodeId());
    // This node's own row is backdated an hour with PostgreSQL interval arithmetic, so the
    // heartbeat below has to renew it.
    update("UPDATE peer_service SET last_seen = CURRENT_TIMESTAMP - INTERVAL '1 hour' WHERE node_id = ?", me);
    pdm.sendHeartbeat();
    PeerService renewed = own(pdm.findPeers(NodeHeartbeatManager.APP_SERVER_SERVICE_ID, true), me);
    assertFalse(renewed.isInactive());
    // Renewed last-seen must be no earlier than the first reading; equal is allowed when times
    // coincide.
    assertTrue(renewed.getLastSeen().after(mine.getLastSeen()) || renewed.getLastSeen().equals(mine.getLastSeen()));
  }

  /**
   * A service unregistered is found no more though this node keeps beating; one unregistered
   * keeping the heartbeat stays.
   */
  @Test
  void anUnregisteredServiceIsNoLongerFoundWhileTheNodeBeats() throws Exception
  {
    TestPlatform.start();
    PeerDiscoveryManager pdm = PeerDiscoveryManagerFactory.getInstance();
    String gone = "jobs-test-gone-" + System.nanoTime();
    String kept = "jobs-test-kept-" + System.nanoTime();
    // Two unique services registered by this node, each with its own payload.
    pdm.registerService(gone, "p1");
    pdm.registerService(kept, "p2");
    assertEquals(1, pdm.findPeers(gone, true).size());
    pdm.unregisterService(gone);
    pdm.unregisterServiceAndKeepHeartbeat(kept);
    // After the heartbeat, the plainly unregistered service is gone from both discovery and the
    // table, while the one unregistered with its heartbeat kept is still found.
    pdm.sendHeartbeat();
    assertTrue(pdm.findPeers(gone, true).isEmpty());
    assertTrue(PeerServiceDAO.get().loadByService(gone).isEmpty());
    assertEquals(1, pdm.findPeers(kept, true).size());
    // The kept service's row is removed by SQL so it does not outlive the test.
    update("DELETE FROM peer_service WHERE service_id = ?", kept);
  }

  @Test
  void theDiscoveryTimerStartsAgainAfterItWasStopped() throws Exception
  {
    TestPlatform.start();
    PeerDiscoveryTask task = new PeerDiscoveryTask();
    // start, unregisterTask and start again on one task object must each set isStarted
    // accordingly.
    task.start();
    assertTrue(task.isStarted());
    task.unregisterTask();
    assertFalse(task.isStarted());
    task.start();
    assertTrue(task.isStarted());
    task.unregisterTask();
  }

  @Test
  void aStaleNodeBecomesADeadNode() throws Exception
  {
    TestPlatform.start();
    long n = System.nanoTime();
    String host = "gone" + n + ".example";
    // The payload carries app server, version and node address as comma-separated fields. The
    // dead-node record below takes its machine name and address from this row.
    PeerService stale = new PeerService(host + ":1", NodeHeartbeatManager.APP_SERVER_SERVICE_ID,
                                        "app_server://" + host + ",bb_version:1.0.0,node_address:192.0.2.1");
    Calendar hourAgo = Calendar.getInstance();
    hourAgo.add(Calendar.HOUR, -1);
    stale.setLastSeen(hourAgo);
    PeerServiceDAO.get().addOrUpdate(stale);

    // The hour-old row is expected to be purged and recorded as a dead node.
    NodeHeartbeatManager.Factory.getInstance().purgeStaleHeartbeatsAndNotify(300);

    assertTrue(PeerServiceDAO.get().loadByService(NodeHeartbeatManager.APP_SERVER_SERVICE_ID).stream()
                   .noneMatch(p -> p.getNodeId().equals(host + ":1")));
    // The machine name is the host up to its first dot, "gone" plus n.
    List<DeadNode> dead = DeadNodeDAO.get().loadByMachineNameOrFullHostname("gone" + n, host);
    assertEquals(1, dead.size());
    assertEquals("gone" + n, dead.get(0).getMachineName());
    assertEquals("192.0.2.1", dead.get(0).getNodeAddress());
    // the same machine reported again under another host name is no second dead node
    DeadNodeManager.Factory.getInstance().addDeadNode("gone" + n, "gone" + n + ".other.example", null, "192.0.2.1");
    assertEquals(1, DeadNodeDAO.get().loadByMachineNameOrFullHostname("gone" + n, null).size());
    // The dead-node row is deleted so repeated runs start clean.
    DeadNodeDAO.get().delete(dead.get(0));
  }

  @Test
  void aSingletonLockHasOneHolderAndKeepsItsLastRun() throws Exception
  {
    TestPlatform.start();
    String name = "jobs-test-lock-" + System.nanoTime();

    // The first holder of a new name is granted the lock. While it is held, a second request for
    // the same name gets the UNLOCKED marker.
    Singleton lock = SingletonManager.getInstance(name);
    assertTrue(lock.isLockGranted());
    assertTrue(lock.isIntervalOk(60000));
    assertSame(SingletonManager.UNLOCKED, SingletonManager.getInstance(name));
    // The recorded run time is what the interval checks after reopening compare against.
    lock.updateExecutionTime(Calendar.getInstance());
    lock.close();
    assertFalse(lock.isLockGranted());

    Singleton again = SingletonManager.getInstance(name);
    assertNotSame(SingletonManager.UNLOCKED, again);
    // 3600000 is an hour in milliseconds. The last run was moments ago, so the interval is not yet
    // met, while an interval of 0 is.
    assertFalse(again.isIntervalOk(3600000));   // ran just now, an hour has not passed
    assertTrue(again.isIntervalOk(0));
    again.close();
    // removeLock drops the lock's record after close, so the unique name leaves nothing behind.
    again.removeLock();
  }

  @Test
  void aSharableLockIsSharedOrExclusive() throws Exception
  {
    TestPlatform.start();
    String name = "jobs-test-sharable-" + System.nanoTime();
    SharableLockManager locks = SharableLockManagerFactory.getInstance();
    // The array holds results from inside the lambdas, which cannot assign to local variables.
    boolean[] inner = new boolean[2];
    // A shared lock taken inside another shared lock on the same name succeeds.
    assertTrue(locks.performSharedLockWork(name, 0, () -> inner[0] = locks.performSharedLockWork(name, 0, () -> { })));
    // A shared request inside exclusive work on the name is refused, so inner[1] is false, yet the
    // outer exclusive work still reports success.
    assertTrue(locks.performExclusiveLockWork(name, 0, () -> inner[1] = locks.performSharedLockWork(name, 0, () -> { })));
    assertTrue(inner[0]);
    assertFalse(inner[1]);
    // Once both earlier blocks have ended, exclusive work on the name is granted again.
    assertTrue(locks.performExclusiveLockWork(name, 0, () -> { }));
  }

  /**
   * The Redis service of bbconfig.redis.host/port: values round-trip when a server answers there;
   * with none, every operation fails with the connection error.
   */
  @Test
  void theRedisServiceStoresValuesOrReportsTheMissingServer() throws Exception
  {
    TestPlatform.start();
    RedisService redis = RedisServiceFactory.getInstance();
    String key = "jobs-test-" + System.nanoTime();
    try
    {
      // IfNotExists sets only a missing key, so the second set fails. IfExists with a 60 expiry
      // then overwrites the existing key.
      assertTrue(redis.set(key, "v1", RedisService.KeyRule.IfNotExists));
      assertFalse(redis.set(key, "v2", RedisService.KeyRule.IfNotExists));
      assertTrue(redis.set(key, "v3", 60, RedisService.KeyRule.IfExists));
      assertEquals("v3", redis.get(key, String.class));
      // del reports one key removed, after which get returns null.
      assertEquals(Long.valueOf(1), redis.del(key));
      assertEquals(null, redis.get(key, String.class));
    }
    catch (RedisRuntimeException e)
    {
      // Without a server, the failure must wrap a Jedis connection error, and later calls keep
      // throwing.
      assertTrue(e.getCause() instanceof JedisConnectionException, e.toString());
      assertThrows(RedisRuntimeException.class, () -> redis.get(key, String.class));
    }
  }
}
