/*
 * Writes PortalExtraInfo objects through the base persister using PortalExtraInfoDbMap for the
 * column layout. The one-argument persist passes a null connection to the two-argument version.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.persist.PortalExtraInfoDbPersister;

import java.sql.Connection;

/**
 * PortalExtraInfo Database Persister Implementation
 * 
 */
public class PortalExtraInfoDbPersisterImpl extends NewBaseDbPersister<PortalExtraInfo> implements PortalExtraInfoDbPersister
{
  public void persist(PortalExtraInfo target)
         throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(PortalExtraInfo target, Connection con)
         throws ValidationException, PersistenceException
  {
    // No cache notification follows, since the extra-info loader reads straight from the database
    // on every call.
    super.doPersist(PortalExtraInfoDbMap.MAP, target, con);
  }
}
