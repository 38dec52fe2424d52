/*
 * Runs the peer discovery cycle on a daemon Timer: each tick sends this node's heartbeat, then
 * refreshes known peer services through the factory's manager. start() and registerTask() create
 * the timer at most once, and unregisterTask() cancels it so a later start can create another.
 */
package blackboard.platform.discovery.impl;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.discovery.PeerDiscoveryManagerFactory;
import blackboard.platform.impl.services.task.VISpecificTimerTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Background task that sends heartbeats and refreshes the known peer
 * services.
 */
public class PeerDiscoveryTask extends VISpecificTimerTask
{
  private Timer _timer;

  @Override
  public void runTask()
  {
    // Heartbeat first, so this node's rows are fresh before refresh marks late nodes inactive.
    PeerDiscoveryManagerFactory.getInstance().sendHeartbeat();
    PeerDiscoveryManagerFactory.getInstance().refreshPeerServices();
  }

  protected long getRegisterTaskPeriod()
  {
    ConfigurationService configService = ConfigurationServiceFactory.getInstance();
    String value = configService.getBbProperty("bbconfig.peer.discovery.task.frequency", "4");
    int seconds = Integer.parseInt(value);

    // The default "4" gives 4000 ms; a non-numeric value throws NumberFormatException.
    return 1000L * seconds;
  }

  public void start()
  {
    if (isStarted())
    {
      return;
    }

    registerTask();
  }

  public boolean isStarted()
  {
    return null != _timer;
  }

  public synchronized void registerTask()
  {
    if (isStarted())
    {
      return;
    }

    // First run is immediate (delay 0), then every period.
    _timer = new Timer(getClass().getSimpleName(), true);
    _timer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        PeerDiscoveryTask.this.run();
      }
    }, 0L, getRegisterTaskPeriod());
  }

  public synchronized void unregisterTask()
  {
    if (null != _timer)
    {
      _timer.cancel();
      _timer = null;
    }
  }
}
