/*
 * Declares the database writes for conferences: saving, deleting by conference, course or group
 * Id, moving a conference to a new position, and syncing a group name. Each operation except
 * syncGroupName has a second form that takes a caller's JDBC Connection. Default.getInstance asks
 * the database persistence manager for the persister named by TYPE and casts it.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Conference;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface ConferenceDbPersister extends Persister
{
  public static final String TYPE = "ConferenceDbPersister";

  public static final class Default
  {
    public static ConferenceDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ConferenceDbPersister) pm.getPersister(TYPE);
    }
  }

  /**
   * Can throw ValidationException as well as PersistenceException.
   */
  public void persist(Conference target) throws ValidationException, PersistenceException;
  public void persist(Conference target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteByCourseId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteByGroupId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteByGroupId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes the conference Id and its target position as an int.
   */
  public void reposition(Id confId, int newPosition) throws KeyNotFoundException, PersistenceException;
  public void reposition(Id confId, int newPosition, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The only method here that declares no checked exception and has no Connection form.
   */
  public void syncGroupName(Id groupId, String groupName);
}
