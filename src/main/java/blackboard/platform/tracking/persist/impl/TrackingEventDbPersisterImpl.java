/*
 * Writes a TrackingEvent row through the shared TrackingEventDbMap after checking that the caller
 * holds the TrackingEvent persist permission. The one-argument form passes a null connection to
 * the two-argument form, which does the check and then calls the base persister's doPersist.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.tracking.persist.TrackingEventDbPersister;

import java.sql.Connection;

public class TrackingEventDbPersisterImpl extends NewBaseDbPersister<TrackingEvent> implements TrackingEventDbPersister
{
  /**
   * One permission object per persister instance, reused on every persist call.
   */
  private PersistPermission _persistPermission = new PersistPermission("TrackingEvent", "persist");

  public TrackingEventDbPersisterImpl()
  {
  }

  public void persist(TrackingEvent trackingEvent) throws ValidationException, PersistenceException
  {
    persist(trackingEvent, null);
  }

  public void persist(TrackingEvent trackingEvent, Connection con) throws ValidationException,
    PersistenceException
  {
    // Runs before doPersist, so a failed check throws before any database work starts.
    SecurityUtil.checkPermission(_persistPermission);
    super.doPersist(TrackingEventDbMap.MAP, trackingEvent, con);
  }
}
