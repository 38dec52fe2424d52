package blackboard.persist;

import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.persistence.impl.Bb6PersistenceService;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

/**
 * Task that takes care of updating a cache in a multi VI / master replication
 * environment.
 * 
 */
public class PersistenceCacheTask extends TimerTask
  {

  /**
   * Sets up the log service and the VI and context managers.
   *
   */
  public PersistenceCacheTask()
    {
    // Services are fetched once at construction and reused on every run.
    _log = LogServiceFactory.getInstance();

    _vMgr = VirtualInstallationManagerFactory.getInstance();

    _cMgr = ContextManagerFactory.getInstance();
    }

  @Override
  public void run()
    {
    try
      {
      // Gets the list of all VIs.
      List<VirtualInstallation> vList = getVirtualInstallationsListing();
      
      Iterator<VirtualInstallation> iter = vList.iterator();
      
      BbPersistenceManager bbpm = null;
      
      // Iterates over list of VI's
      while (iter.hasNext())
        {
        // Grabs next VI
        VirtualInstallation vInst = iter.next();

        // Gets the persistence manager of that VI
        bbpm = BbPersistenceManager.getInstance(vInst);
        
        // Sets the context to the vi
        _cMgr.setContext(vInst);
        
        // updates cache for that VI
        updateCache(bbpm);
        
        // Not in a finally: if setContext throws, the context is left set and the rest of the loop
        // is skipped; updateCache itself swallows its own errors.
        _cMgr.releaseContext();
        }
      
      // Now that we have updated all VIs, master
      // needs updating.
      updateCache(((Bb6PersistenceService) PersistenceServiceFactory.getInstance())
          .getAdministrativeDbPersistenceManager());
      }
    catch (Throwable t)
      {
      // Catching Throwable keeps the timer thread alive, since an uncaught exception would cancel
      // the Timer.
      _log.logError(getClass().getName(), t);
      }
    }

  /**
   * Runs the signal update of the given persistence manager.
   * 
   * @param bbpm
   *          the persistence manager whose cache is updated.
   */
  private void updateCache(BbPersistenceManager bbpm)
    {
    try
      {
      // Errors are logged per manager so one failing installation doesn't stop the others.
      bbpm.runSignalUpdate();
      }
    catch (Throwable t)
      {
      // Logged with a fixed message, so the log doesn't show which manager failed.
      _log.logError("Failed to run cache updates.", t);
      }
    }

  /**
   * @return all virtual installations.
   */
  private List<VirtualInstallation> getVirtualInstallationsListing()
    {
    return _vMgr.getAllVirtualInstallations();
    }

  LogService _log;

  VirtualInstallationManager _vMgr;

  ContextManager _cMgr;

  }
