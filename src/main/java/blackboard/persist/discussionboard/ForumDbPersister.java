/*
 * Declares the database writes for forums: saving, deleting by forum or conference Id, moving a
 * forum to a new position, and syncing a group name. Each operation except syncGroupName has a
 * second form that takes a caller's JDBC Connection. Default.getInstance asks the database
 * persistence manager for the persister named by TYPE and casts it.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface ForumDbPersister extends Persister
{
  public static final String TYPE = "ForumDbPersister";

  public static final class Default
  {
    public static ForumDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ForumDbPersister) pm.getPersister(TYPE);
    }
  }

  /**
   * Can throw ValidationException as well as PersistenceException.
   */
  public void persist(Forum target) throws ValidationException, PersistenceException;
  public void persist(Forum target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteByConferenceId(Id confId) throws KeyNotFoundException, PersistenceException;
  public void deleteByConferenceId(Id confId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes the forum Id and its target position as an int.
   */
  public void reposition(Id forumId, int newPosition) throws KeyNotFoundException, PersistenceException;
  public void reposition(Id forumId, int newPosition, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Declares no checked exception and has no Connection form, matching
   * ConferenceDbPersister.syncGroupName.
   */
  public void syncGroupName(Id groupId, String groupName);
}
