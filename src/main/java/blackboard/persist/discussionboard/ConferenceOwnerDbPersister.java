/*
 * Declares the database writes for conference owners: saving one, and deleting by owner Id, course
 * Id or group Id, each with and without a caller's JDBC Connection. Unlike ConferenceDbPersister
 * and ForumDbPersister, it has no nested Default class, so nothing here fetches an instance.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface ConferenceOwnerDbPersister extends Persister
{
  /**
   * Name by which the persister is looked up.
   */
  public static final String TYPE = "ConferenceOwnerDbPersister";

  /**
   * Can throw ValidationException as well as PersistenceException.
   */
  public void persist(ConferenceOwner conferenceOwner) throws ValidationException, PersistenceException;
  public void persist(ConferenceOwner conferenceOwner, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteByCourseId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteByGroupId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteByGroupId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
