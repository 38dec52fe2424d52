/*
 * Declares database writes for notification log entries: persist stores an entry and may reject it
 * with ValidationException, and deleteById removes one and declares KeyNotFoundException. Each has
 * a Connection variant for running on the caller's connection, and Default.getInstance fetches the
 * persister registered under TYPE.
 */
package blackboard.ls.ews.service;

import blackboard.data.ValidationException;
import blackboard.ls.ews.NotificationLog;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface NotificationLogDbPersister extends Persister
{
  public static final String TYPE = "NotificationLogDbPersister";
  
  public void persist(NotificationLog nl) throws ValidationException, PersistenceException;
 
  public void persist(NotificationLog nl, Connection c) throws ValidationException, PersistenceException;
  
  public void deleteById(Id objId) throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id objId, Connection c) throws KeyNotFoundException,PersistenceException;
  
  public final class Default
  {
    public static NotificationLogDbPersister getInstance() throws PersistenceException
    {
      final BbPersistenceManager pm = (BbPersistenceManager)PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Throws ClassCastException if the object registered under TYPE does not implement this
      // interface.
      return (NotificationLogDbPersister)pm.getPersister(TYPE);
    }
  }

}
