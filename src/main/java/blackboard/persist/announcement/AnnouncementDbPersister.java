/*
 * Declares the write operations for announcements in the database: saving, deleting by id and
 * moving an announcement to a new position. Default.getInstance fetches the implementation from
 * the database persistence manager under TYPE on each call.
 */
package blackboard.persist.announcement;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface AnnouncementDbPersister extends Persister
{
  public static final String TYPE = "AnnouncementDbPersister";

  public static final class Default
  {
    public static AnnouncementDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if getPersister returns something that does not
      // implement this interface.
      return (AnnouncementDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(Announcement iface) throws ValidationException, PersistenceException;
  public void persist(Announcement obj, Connection con) throws ValidationException, PersistenceException;
  /**
   * persistSimple exists only in a form that takes the Connection, while persist, deleteById and
   * reposition also have forms without one.
   */
  public void persistSimple(Announcement obj, Connection connection) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;
  public void reposition(Id announcementId, int newPosition) throws KeyNotFoundException, PersistenceException;
  public void reposition(Id announcementId, int newPosition, Connection con) throws KeyNotFoundException, PersistenceException;
}
