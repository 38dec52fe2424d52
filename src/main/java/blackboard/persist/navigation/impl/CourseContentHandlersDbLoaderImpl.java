package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseContentHandler;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.CourseContentHandlersDbLoader;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loads course content handler links by id only. Unlike the course navigation loader, it uses no
 * cache.
 */
public class CourseContentHandlersDbLoaderImpl extends NewBaseDbLoader<CourseContentHandler>
    implements CourseContentHandlersDbLoader
{

  /**
   * Loads the <code>CourseContentHandlers</code> by its persistent identifier.
   * 
   * @param id
   *          the unique persistent identifier of the <code>CourseContentHandlers</code> to be
   *          loaded
   * @return the <code>CourseContentHandlers</code> with the specified <code>Id</code>.
   * @throws KeyNotFoundException
   *           if the {@link CourseContentHandler} could not be found in the database
   * @throws PersistenceException
   *           if a problem occurred while querying the database or mapping the data to an object
   */
  public CourseContentHandler loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Null connection lets the base loader supply one.
    return loadById(id, null);
  }

  /**
   * Loads the <code>CourseContentHandlers</code> by its persistent identifier.
   * 
   * @param id
   *          the unique persistent identifier of the <code>CourseContentHandlers</code> to be
   *          loaded
   * @return the <code>CourseContentHandlers</code> with the specified identifier
   * @throws KeyNotFoundException
   *           if the {@link CourseContentHandler} could not be found in the database
   * @throws PersistenceException
   *           if a problem occurred while querying the database or mapping the data to an object
   */
  public CourseContentHandler loadById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // The map comes from the factory so loader and persister share one column definition.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseContentHandlersMappingFactory.getMap());
    query.addWhere("id", id);
    // An id with no matching row surfaces as KeyNotFoundException.
    return super.loadObject(query, con);
  }

  /**
   * Loads the settings of all content handlers in a course.
   */
  public List<CourseContentHandler> loadByCourseId(Id courseId) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseContentHandlersMappingFactory.getMap());
    query.addWhere("courseId", courseId);
    return super.loadList(query, null);
  }

  /**
   * Loads the setting of the content handler with the given handle in a course.
   */
  public CourseContentHandler loadByHandleAndCourseId(String handle, Id courseId) throws KeyNotFoundException,
      PersistenceException
  {
    ContentHandler contentHandler = ContentHandlerDbLoader.Default.getInstance().loadByHandle(handle);
    SimpleSelectQuery query = new SimpleSelectQuery(CourseContentHandlersMappingFactory.getMap());
    query.addWhere("contentHandlerId", contentHandler.getId());
    query.addWhere("courseId", courseId);
    return super.loadObject(query, null);
  }
}
