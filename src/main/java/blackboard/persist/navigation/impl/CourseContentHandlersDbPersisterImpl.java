package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseContentHandler;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.CourseContentHandlersDbLoader;
import blackboard.persist.navigation.CourseContentHandlersDbPersister;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes and deletes course content handler rows through the factory map; no cache is touched
 * here.
 */
public class CourseContentHandlersDbPersisterImpl extends NewBaseDbPersister<CourseContentHandler>
    implements CourseContentHandlersDbPersister
{

  /**
   * Persists the <code>CourseContentHandlers</code>.
   * 
   * @param handler
   *          the <code>CourseContentHandlers</code> to be persisted
   * @throws ValidationException
   * @throws PersistenceException
   *           if a problem occurred while querying the database or mapping the data to an object
   */
  public void persist(CourseContentHandler handler) throws ValidationException,
      PersistenceException
  {
    // Delegates with a null connection, leaving connection handling to the base persister.
    persist(handler, null);
  }

  /**
   * Persists the <code>CourseContentHandlers</code>.
   * 
   * @param handler
   *          the <code>CourseContentHandlers</code> to be persisted
   * @throws ValidationException
   * @throws PersistenceException
   *           if a problem occurred while querying the database or mapping the data to an object
   */
  public void persist(CourseContentHandler handler, Connection con) throws ValidationException,
      PersistenceException
  {
    // Whether this inserts or updates is left to the base persister, judged from the mapped id.
    super.doPersist(CourseContentHandlersMappingFactory.getMap(), handler, con);
  }

  /**
   * Deletes the <code>CourseContentHandlers</code> by its persistent identifier.
   * 
   * @param id
   *          the unique persistent identifier of the <code>CourseContentHandlers</code> to be
   *          deleted
   * @throws KeyNotFoundException
   *           if the {@link CourseContentHandler} does not exist in the database
   * @throws PersistenceException
   *           if a problem occurred while querying the database or mapping the data to an object
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // A null connection is passed on so the base persister supplies one.
    deleteById(id, null);
  }

  /**
   * Deletes the <code>CourseContentHandlers</code> by its persistent identifier.
   * 
   * @param id
   *          the unique persistent identifier of the <code>CourseContentHandlers</code> to be
   *          deleted
   * @throws KeyNotFoundException
   *           if the {@link CourseContentHandler} does not exist in the database
   * @throws PersistenceException
   *           if a problem occurred while querying the database or mapping the data to an object
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Unlike the other persisters here, deletion uses a direct delete-by-id query on the id
    // property, not a procedure.
    DeleteByIdQuery query = new DeleteByIdQuery(CourseContentHandlersMappingFactory.getMap(), "id",
        id);
    super.runQuery(query, con);
  }

  /**
   * Gives the course a row for every content handler it has none for, available as the handler is.
   */
  public void populateCourseContentHandlers(Course course) throws PersistenceException
  {
    List<Id> present = new ArrayList<Id>();
    for (CourseContentHandler handler : CourseContentHandlersDbLoader.Default.getInstance().loadByCourseId(course.getId()))
    {
      present.add(handler.getContentHandlerId());
    }
    for (ContentHandler contentHandler : ContentHandlerDbLoader.Default.getInstance().loadByCourse(course))
    {
      if (present.contains(contentHandler.getId()))
      {
        continue;
      }
      CourseContentHandler handler = new CourseContentHandler();
      handler.setContentHandlerId(contentHandler.getId());
      handler.setCourseId(course.getId());
      handler.setIsAvailable(contentHandler.isAvailable());
      try
      {
        persist(handler);
      }
      catch (ValidationException e)
      {
        throw new PersistenceException(e);
      }
    }
  }
}
