package blackboard.platform.appserver.service;

import blackboard.persist.PersistenceException;
import blackboard.platform.LicenseUtil;
import blackboard.platform.discovery.PeerDiscoveryManagerFactory;
import blackboard.platform.discovery.PeerService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.Version;
import blackboard.platform.plugin.VersionException;
import blackboard.util.ExceptionUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Peer service utility to reduce the logic servers need to perform when bootstrapping.
 */
public final class NodeVersionUtil
{
  /**
   * 30 * 60000 = 1,800,000 ms between version checks.
   */
  private static final long SLEEP_MILLIS = 30 * 60000; // 30 minutes

  /**
   * Returns true if the given version is not greater than any peer's server
   * version.
   *
   * @param version
   *          a valid version (> 0.0.0)
   * @return true or false
   */
  public static boolean passesVersionCheck(Version version)
  {
    // With no peers found, the loop is skipped and the check passes.
    List<PeerService> peerList = PeerDiscoveryManagerFactory.getInstance().findPeers(NodeHeartbeatManager.APP_SERVER_SERVICE_ID, false);

    try
    {

      for (PeerService peer : peerList)
      {

        Version nodeVersion = NodeHeartbeatManager.Factory.getInstance().getVersion(peer.getPayload());

        // A peer whose payload yields no version fails the check outright.
        if (nodeVersion == null)
        {
          return false;
        }

        // If the given version is greater than any peer version then we don't meet the ver check
        if (version.compare(nodeVersion) == Version.GREATER_THAN)
        {
          return false;
        }

      }
    }
    catch (VersionException e)
    {
      LogServiceFactory.getInstance().logError("Version verification failed", e);
      return false;
    }

    return true;
  }

  /**
   * Blocks in a loop until the current server passes the minimum version check
   * by comparing its version with its peers.
   *
   * @param version
   *          a valid version (i.e. > 0.0.0)
   */
  public static void waitForMinimumVersion(Version version)
  {
    // Exits the wait early on interruption, restoring the interrupt flag, or on any other
    // exception besides ThreadDeath, which checkForThreadDeath handles. In those cases the method
    // returns even though the check has not passed.
    try
    {
      while (!passesVersionCheck(version))
      {
        Thread.sleep(SLEEP_MILLIS);
      }
    }
    catch (Throwable th)
    {
      ExceptionUtil.checkForThreadDeath(th);
      if (th instanceof InterruptedException)
      {
        Thread.currentThread().interrupt();
      }
    }
  }

/**
 * Blocks in a loop until the current server's build version passes the
 * minimum version check by comparing it with its peers.
 *
 * @throws PersistenceException
 * @throws VersionException
 */
public static void waitForCurrentVersion() throws PersistenceException,
VersionException
  {
    // The current version comes from the license build number.
    waitForMinimumVersion(Version.parse(LicenseUtil.getBuildNumber()));
  }
}
