package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.CourseNavigationItemDbLoader;
import blackboard.persist.navigation.CourseNavigationItemDbPersister;
import blackboard.persist.navigation.NavigationItemDbLoader;

import java.sql.Connection;

/**
 * Navigation Settings database persister.
 */
public class CourseNavigationItemDbPersisterImpl extends NewBaseDbPersister<CourseNavigationItem>
    implements CourseNavigationItemDbPersister
{
  /**
   * Persists the given object in the database.
   *
   * @param target The object to persist
   * @throws blackboard.data.ValidationException if the object does not pass validation
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public void persist(CourseNavigationItem target) throws ValidationException, PersistenceException
  {
    // A null connection lets the base persister pick the connection itself, so this overload and
    // the batch overload share one code path.
    this.persist(target, null);
  }

  /**
   * Persists the given object in the database within the given context.
   * This method should be used for batch requests.
   *
   * @param target The object to persist
   * @param con The database connection context
   * @throws blackboard.data.ValidationException if the object does not pass validation
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public void persist(CourseNavigationItem target, Connection con) throws ValidationException,
      PersistenceException
  {
    // The database write runs first; the cache is only updated after it returns, so a failed write
    // leaves the cache untouched.
    super.doPersist(CourseNavigationItemDbMap.MAP, target, con);

    // Store the course nav item in the in-memory cache.
    try
    {
      // Any cache failure becomes a PersistenceException even though the row is already written,
      // so callers see a failure while the database holds the new value.
      NavigationCache.getInstance().putCourseNavItemInCache(target);
    } catch (Exception e)
    {
      throw new PersistenceException("Problem putting course nav item from cache. ", e);
    }
  }

  /**
   * Deletes the CourseNavigationItem with the given id.
   *
   * @param id The id of the CourseNavigationItem to delete
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // A null connection makes the base class supply its own connection.
    deleteById(id, null);
  }

  /**
   * Deletes the CourseNavigationItem with the given id within the given context.
   * This method should be used for batch requests.
   *
   * @param id The id of the CourseNavigationItem to delete
   * @param con The database connection context
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseNavigationItemDbMap.MAP);
    query.addParameter("id", id);
    // The row is removed before the cache is flushed, so a reader can't refill the cache from a
    // row that still exists.
    super.runQuery(query, con);

    // Pull it out of the cache if it is in there
    try
    {
      // The cache is keyed by the external string form of the id, not by the Id object itself.
      NavigationCache.getInstance().flushCourseNavItemById(id.toExternalString());
    } catch (Exception e)
    {
      // The delete is already done when this is thrown, so the caller gets an error for a row that
      // is gone.
      throw new PersistenceException("Unable to flush course nav item from cache.", e);
    }
  }

  /**
   * Deletes the CourseNavigationItems with the given parent id.
   *
   * @param courseId The parent id of the navigation settings to delete
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public void deleteByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    deleteByCourseId(courseId, null);
  }

  /**
   * Deletes the CourseNavigationItems with the given parent id within the  given context.
   * This method should be used for batch requests.
   *
   * @param courseId The parent id of the navigation settings to delete
   * @param con The database connection context
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public void deleteByCourseId(Id courseId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseNavigationItemDbMap.MAP);
    query.addParameter("CourseId", courseId);
    super.runQuery(query, con);

    // Pull it out of the cache if it is in there
    try
    {
      // Unlike the single delete, this flush is keyed by the Id object, not by its external
      // string.
      NavigationCache.getInstance().flushCourseNavItemsByCourseId(courseId);
    } catch (Exception e)
    {
      throw new PersistenceException("Unable to flush course nav item from cache by course id.", e);
    }
  }

  /**
   * Enables or disables in a course every navigation item of an application, making the course's
   * row for an item where it has none.
   */
  public void updateByCourseIdAndApplication(Id courseId, String application, boolean enabled)
      throws PersistenceException
  {
    CourseNavigationItemDbLoader loader = CourseNavigationItemDbLoader.Default.getInstance();
    for (NavigationItem item : NavigationItemDbLoader.Default.getInstance().loadByApplication(application))
    {
      CourseNavigationItem courseItem;
      try
      {
        courseItem = loader.loadByCourseIdAndInternalHandle(courseId, item.getInternalHandle());
      }
      catch (KeyNotFoundException e)
      {
        courseItem = new CourseNavigationItem();
        courseItem.setCourseId(courseId);
        courseItem.setInternalHandle(item.getInternalHandle());
      }
      courseItem.setIsEnabled(enabled);
      try
      {
        persist(courseItem);
      }
      catch (ValidationException e)
      {
        throw new PersistenceException(e);
      }
    }
  }
}
