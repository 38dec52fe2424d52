/*
 * Declares saving CourseMembership records and deleting them by membership Id, by course, by batch
 * uid, or by course and user pair. Every delete, and the main persist, comes with and without a
 * caller-supplied Connection. Default.getInstance asks the database persistence manager for the
 * persister registered under TYPE and casts it.
 */
package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface CourseMembershipDbPersister extends Persister
{
  public static final String TYPE = "CourseMembershipDbPersister";

  public void persist(CourseMembership membership) throws ValidationException, PersistenceException;
  /**
   * Saving declares ValidationException besides PersistenceException, while every delete declares
   * KeyNotFoundException instead.
   */
  public void persist(CourseMembership membership, Connection con) throws ValidationException, PersistenceException;
  /**
   * Unlike persist, this has no Connection overload, though it declares the same two exceptions.
   */
  public void persistLastAccess(CourseMembership membership) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes a course Id rather than a membership Id. Like the other deletes, it declares
   * KeyNotFoundException alongside PersistenceException.
   */
  public void deleteByCourseId(Id course_pk1) throws KeyNotFoundException, PersistenceException;
  public void deleteByCourseId(Id course_pk1, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteByBatchUID(String batchUid) throws KeyNotFoundException, PersistenceException;
  public void deleteByBatchUID(String batchUid, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Needs both a course Id and a user Id, so neither key alone selects what is deleted here.
   */
  public void deleteByCourseIdAndUserId(Id cId, Id uId) throws KeyNotFoundException, PersistenceException;
  public void deleteByCourseIdAndUserId(Id cId, Id uId, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CourseMembershipDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Runs a fresh lookup on every call, and a result under TYPE of another type raises
      // ClassCastException.
      return (CourseMembershipDbPersister)pm.getPersister(TYPE);
    }
  }
}
