package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.CourseNavigationApplicationDbPersister;

import java.sql.Connection;

/**
 * Keeps NavigationCache in step with database writes: a persist refreshes the cached entry and a
 * delete flushes it.
 */
public class CourseNavigationApplicationDbPersisterImpl extends NewBaseDbPersister<CourseNavigationApplication> implements
    CourseNavigationApplicationDbPersister
{

  /**
   * Persists an <code>CourseNavigationApplication</code>.
   * 
   * @param target
   *          the <code>CourseNavigationApplication</code> to persist
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(CourseNavigationApplication target) throws ValidationException,
      PersistenceException
  {
    persist(target, null);
  }

  /**
   * Persists an <code>CourseNavigationApplication</code>.
   * 
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(CourseNavigationApplication target, Connection con)
      throws ValidationException, PersistenceException
  {
    // The write comes first, so the cache only receives an object whose save succeeded.
    super.doPersist(CourseNavigationApplicationDbMap.MAP, target, con);
    
    try 
    {
      // If caching fails, an exception is thrown even though the row has already been written.
      NavigationCache.getInstance().putCourseNavAppInCache(target);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Problem putting course nav app in cache.", e);
    }
  }

  /**
   * Deletes the <code>CourseNavigationApplication</code> with the given identifier.
   * 
   * @param id
   *          the id of the <code>CourseNavigationApplication</code> to delete
   * 
   * @throws KeyNotFoundException
   *           if the requested object was not found in the database
   * @throws PersistenceException
   *           if a problem occurred while querying the database or mapping the data to an object
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * Deletes the <code>CourseNavigationApplication</code> with the given identifier.
   * 
   * @param id
   *          the id of the <code>CourseNavigationApplication</code> to delete
   * 
   * @throws KeyNotFoundException
   *           if the requested object was not found in the database
   * @throws PersistenceException
   *           if a problem occurred while querying the database or mapping the data to an object
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseNavigationApplicationDbMap.MAP);
    query.addParameter("id", id);
    // The cache is flushed only after the delete has run, so a failed delete leaves the cache
    // untouched.
    super.runQuery(query, con);
    
    try
    {
      // Flushed using the same external-string key that the loader uses to cache by id.
      NavigationCache.getInstance().flushCourseNavAppById(id.toExternalString());
    }
    catch (Exception e)
    {
      throw new PersistenceException("Problem flushing course nav app from cache.", e);
    }
    
  }

  /**
   * Deletes the <code>CourseNavigationApplication</code>s of the course with the given
   * identifier.
   * 
   * @param courseId the id of the course for which to delete the nav appls
   * 
   * @throws KeyNotFoundException
   *           if the requested object was not found in the database
   * @throws PersistenceException
   *           if a problem occurred while querying the database or mapping the
   *           data to an object
   */
  public void deleteByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    deleteByCourseId(courseId, null);
  }

  /**
   * Deletes the <code>CourseNavigationApplication</code>s of the course with the given
   * identifier.
   * 
   * @param courseId the id of the course for which to delete the nav appls
   * 
   * @throws KeyNotFoundException
   *           if the requested object was not found in the database
   * @throws PersistenceException
   *           if a problem occurred while querying the database or mapping the
   *           data to an object
   */
  public void deleteByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(
        CourseNavigationApplicationDbMap.MAP);
    // Uses the "CourseId" property name, so the procedure removes every row for that course.
    query.addParameter("CourseId", courseId);
    super.runQuery(query, con);
    
    try
    {
      // Flushes all cached entries for the course, matching the rows the procedure deleted.
      NavigationCache.getInstance().flushCourseNavAppsByCourseId(courseId);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Problem flushing course nav apps from cache by course id.", e);
    }
  }
}
