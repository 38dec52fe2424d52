/*
 * Saves and deletes course memberships by handing each call to the shared CourseMembershipDAO,
 * bound to the caller's JDBC connection when one is given. Each overload without a connection
 * passes null to the overload that takes one. The DAO reports failures as the unchecked
 * PersistenceRuntimeException. Each method turns that back into the checked exception its
 * signature declares: a flagged validation or missing-key cause is rethrown as it is, and anything
 * else is wrapped in PersistenceException. Only a successful save also clears the course map cache
 * for the membership's course.
 */
package blackboard.persist.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.data.coursemap.CourseMapManager;
import blackboard.data.coursemap.CourseMapManagerFactory;

import java.sql.Connection;

public class CourseMembershipDbPersisterImpl extends NewBaseDbPersister<CourseMembership> implements CourseMembershipDbPersister
{
  @Override
  public void persist(CourseMembership membership) throws ValidationException, PersistenceException
  {
    persist(membership, null);
  }

  @Override
  public void persist(CourseMembership membership, Connection con) throws ValidationException, PersistenceException
  {
    try
    {
      // The cache is cleared only after this write returns, so a save that throws leaves the
      // course map cache as it was.
      CourseMembershipDAO.get().withConnection(con).persist(membership);

      CourseMapManager cmm = CourseMapManagerFactory.getInstance();
      // The cache is cleared by the membership's course id, not by the membership id.
      cmm.invalidateCache(membership.getCourseId());

    }
    catch (PersistenceRuntimeException e)
    {
      // The flag says the cause is a ValidationException, which makes the cast below valid; the
      // caller gets the original validation error.
      if (e.getIsValidationException())
      {
        throw (ValidationException) e.getCause();
      }
      else
      {
        // Any other failure is wrapped, and the runtime exception is kept as the cause.
        throw new PersistenceException(e);
      }
    }

  }
  
  @Override
  public void persistLastAccess(CourseMembership membership) throws ValidationException, PersistenceException
  {
    try
    {
      // Unlike persist, this call takes no connection and does not clear the course map cache.
      CourseMembershipDAO.get().persistLastAccess(membership);
    }
    catch (PersistenceRuntimeException e)
    {
      if (e.getIsValidationException())
      {
        throw (ValidationException) e.getCause();
      }
      else
      {
        throw new PersistenceException(e);
      }
    }
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    try
    {
      // The overload with a null connection already turns DAO failures into checked exceptions.
      deleteById(id, null);
    }
    catch (PersistenceRuntimeException e)
    {
      // A flagged missing key is rethrown as the KeyNotFoundException it wraps, so callers can
      // tell "not there" apart from other database errors.
      if (e.getIsKeyNotFoundException())
      {
        throw (KeyNotFoundException) e.getCause();
      }
      else
      {
        throw new PersistenceException(e);
      }
    }
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    try
    {
      CourseMembershipDAO.get().withConnection(con).deleteById(id);
    }
    catch (PersistenceRuntimeException e)
    {
      if (e.getIsKeyNotFoundException())
      {
        throw (KeyNotFoundException) e.getCause();
      }
      else
      {
        throw new PersistenceException(e);
      }
    }
  }

  @Override
  public void deleteByCourseId(Id course_pk1) throws KeyNotFoundException, PersistenceException
  {
    deleteByCourseId(course_pk1, null);
  }

  @Override
  public void deleteByCourseId(Id course_pk1, Connection con) throws KeyNotFoundException, PersistenceException
  {
    try
    {
      // Unlike persist, none of the deletes in this class clear the course map cache.
      CourseMembershipDAO.get().withConnection(con).deleteByCourseId(course_pk1);
    }
    catch (PersistenceRuntimeException e)
    {
      if (e.getIsKeyNotFoundException())
      {
        throw (KeyNotFoundException) e.getCause();
      }
      else
      {
        throw new PersistenceException(e);
      }
    }
  }

  @Override
  public void deleteByBatchUID(String batchUid) throws KeyNotFoundException, PersistenceException
  {
    deleteByBatchUID(batchUid, null);
  }

  @Override
  public void deleteByBatchUID(String batchUid, Connection con) throws KeyNotFoundException, PersistenceException
  {
    try
    {
      // The batch UID string is passed through unchanged; this method does no null or empty check.
      CourseMembershipDAO.get().withConnection(con).deleteByBatchUID(batchUid);
    }
    catch (PersistenceRuntimeException e)
    {
      if (e.getIsKeyNotFoundException())
      {
        throw (KeyNotFoundException) e.getCause();
      }
      else
      {
        throw new PersistenceException(e);
      }
    }
  }

  @Override
  public void deleteByCourseIdAndUserId(Id cId, Id uId) throws KeyNotFoundException, PersistenceException
  {
    deleteByCourseIdAndUserId(cId, uId, null);
  }

  @Override
  public void deleteByCourseIdAndUserId(Id cId, Id uId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    try
    {
      // Both ids go to the DAO together, so the delete is narrowed to one course and one user.
      CourseMembershipDAO.get().withConnection(con).deleteByCourseIdAndUserId(cId, uId);
    }
    catch (PersistenceRuntimeException e)
    {
      if (e.getIsKeyNotFoundException())
      {
        throw (KeyNotFoundException) e.getCause();
      }
      else
      {
        throw new PersistenceException(e);
      }
    }
  }
}
