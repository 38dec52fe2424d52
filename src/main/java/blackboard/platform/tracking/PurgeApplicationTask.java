package blackboard.platform.tracking;

import blackboard.base.InitializationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.impl.services.task.BbTimerTask;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.tracking.util.PurgeAccumulatorUtil;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Purges tracking statistics for the configured target.
 */
public class PurgeApplicationTask extends BbTimerTask
                                      implements SingletonOperation
{

  /**
   * Lock ID for the purging task.
   * Value is <code>bb.stats.purging</code>
   */
  public static final String LOCK_ID = "bb.stats.purging";

  /**
   * The days_to_keep parameter name. Value is <code>days_to_keep</code>.
   */
  private static final String DAYS_TO_KEEP = "days_to_keep";

  /**
   * The purge target parameter name. Value is <code>target</code>
   */
  private static final String PURGE_TARGET = "target";

  /**
   * The default value for the purge target parameter if none is given. Value is
   * <code>live</code>
   */
  private static final String DEFAULT_TARGET_VALUE = "live";
 
  private int _daysToKeep;
  private String _purgeTarget = null;
  private int _delayInterval;


  /**
   * The current lock ID.
   */
  public String getLockId()
  {
    return LOCK_ID;
  }

  /**
   * Reads the task settings from the task descriptor.
   */
  public void init(TaskDescriptor td)
  {
    Properties taskProps = td.getTaskProperties();
    // days_to_keep defaults to 3. A non-numeric value makes parseInt throw NumberFormatException
    // out of init.
    _daysToKeep = Integer.parseInt(taskProps.getProperty(DAYS_TO_KEEP, "3"));
    _purgeTarget = taskProps.getProperty(PURGE_TARGET);
    // A missing or empty target falls back to "live", so the purge process name becomes
    // "purge-live".
    if (StringUtil.isEmpty(_purgeTarget)) {
      _purgeTarget = DEFAULT_TARGET_VALUE;
    }
    // The descriptor's period must be non-null. Its int value is what getInterval reports.
    _delayInterval = td.getPeriod().intValue();
  }

  /**
   * {@inheritDoc}
   */
  public int getInterval()
  {
    return _delayInterval;
  }

  /**
   * Run method of the task.
   */
  public void run()
  {
    // Hands this task to SingletonManager as the SingletonOperation; getLockId supplies the lock
    // name.
    SingletonManager.execute(this);
  }

  /**
   * Method execution required by all singleton operation tasks.
   */
  public void execute() throws Exception
  {
    // Catches every Throwable so that a failed run is only logged. The ThreadDeath check comes
    // after the log call.
    try {
      processVIExecution();
    }
    catch (Throwable t) {
      LogServiceFactory.getInstance().logError(this.getClass().getName(), t);
      ExceptionUtil.checkForThreadDeath(t);
    }
  }

  /**
   * Loops over all virtual installations and runs the purge for each of them.
   */
  public void processVIExecution()
       throws PersistenceException, InitializationException
  {
    VirtualInstallationManager vMgr =
                                  VirtualInstallationManagerFactory.getInstance();
    List<VirtualInstallation> viList = vMgr.getAllVirtualInstallations();
    Iterator<VirtualInstallation> iter = viList.iterator();

    while (iter.hasNext()) {
                   
      VirtualInstallation vi = iter.next();
      // The day count itself is passed as the before-date string, e.g. 3 becomes "3". The value is
      // the same for every installation.
      String beforeDate = String.valueOf(_daysToKeep);
      // Runs once per virtual installation, keyed by its Bb UID. An exception for one installation
      // leaves the loop and skips the remaining installations.
      PurgeAccumulatorUtil.processExecution("purge-" + _purgeTarget, vi.getBbUid(), beforeDate, _daysToKeep);
    }
  }
}
