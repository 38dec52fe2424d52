package blackboard.platform.tracking;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.tracking.persist.impl.TrackingEventDbMap;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.util.ExceptionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

/**
 * Java based TimerTask that writes the queued tracking events of each VI to
 * the database.
 * 
 */
public class TrackingManagerTask extends TimerTask {

  /**
   * {@inheritDoc}
   */
  public void run() {

    TrackingEventManager trMgr;

    try {
      // If the service cannot be looked up, this run does nothing beyond the ThreadDeath check.
      trMgr = TrackingEventManagerFactory.getInstance();
    } catch (Throwable e) {
      ExceptionUtil.checkForThreadDeath(e);
      return;
    }

    // Reads the manager's package-level table directly, so only queues created at service startup
    // are flushed.
    Iterator<TrackingEventManager.ViEventQueue> it = trMgr._viQueueTable.values().iterator();

    while (it.hasNext()) {

      try {

        TrackingEventManager.ViEventQueue vq = it.next();
        VirtualInstallation vi = trMgr._viMgr
            .getVirtualInstallationByBbuid(vq._bbuid);

        BbPersistenceManager bbpm = BbPersistenceManager
            .getInstance(vi);

        // update status
        // retrieve the tracking-enabling key
        // it does not matter if the key is not found.
        SystemRegistryEntryDbLoader regLoader = (SystemRegistryEntryDbLoader) bbpm
            .getLoader("SystemRegistryEntryDbLoader");

        try {
          // The enabled flag is refreshed on every run. Any failure loading the entry disables
          // queuing for this installation until the next run.
          vq._enabled = DbUtil.ynToBoolean(regLoader
                                           .loadByKey(TrackingEventManager.TR_ENABLED_KEY)
                                           .getPersistentValue());
        } catch (Throwable e) {

          // exception occurred when trying to retrieve the entry -
          // ignore.
          vq._enabled = false;
          ExceptionUtil.checkForThreadDeath(e);

        }

        // preserve the current queue in a temporary queue for
        // batch-processing.
        // when done, associate with a new active queue the VI event queue
        // object.

        final List<TrackingEvent> tempQueue = vq._queue;

        // The swap holds the same lock as ViEventQueue.add, so later events go into the new list.
        // Events added before the swap land in tempQueue.
        synchronized (vq) {
          vq._queue = new ArrayList<TrackingEvent>();
        }

        ConnectionManager conMgr = ((DatabaseContainer) bbpm
            .getContainer()).getBbDatabase().getConnectionManager();

        // post contents in the tempQueue to the database.
        // batch inserts are allowed; it doesn't matter when
        // postings occur at run-time.
        conMgr.performTransaction(new DatabaseTransaction(
            "TrackingManagerTask.run") {
          @Override
          public void run(Connection con) throws PersistenceException,
              ValidationException {

            // run inserts for tracking events in the queue until
            // the queue becomes empty
            int queueSize = tempQueue.size();

            // The size is captured once and each insert removes the head. If an insert throws, the
            // events not yet removed are not put back into the installation's queue.
            for (int i = 0; i < queueSize; i++) {
              TrackingEvent te = (TrackingEvent) tempQueue.remove(0);
              InsertProcedureQuery insert = new InsertProcedureQuery(
                  TrackingEventDbMap.MAP, te);
              bbpm.runDbQuery(insert, con);
            }
          }
        });

      } catch (Throwable t) {

        // log the exception & try to proceed with the next iterator
        // element
        LogServiceFactory.getInstance().logError(t.getMessage(), t);
        // Logs the failure for one installation and continues with the next.
        ExceptionUtil.checkForThreadDeath(t);
      }
    }
  }

}
