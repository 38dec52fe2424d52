/*
 * Reads course registry entries from course_registry through CourseRegistryEntryDbMap, by Id, by
 * key within a course, or as a whole Registry for one course. Methods without a Connection pass
 * null to their Connection overloads. Unlike the admin loader, loadRegistryByCourseId builds a new
 * Registry from the query result on each call and keeps nothing in a cache.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.CourseRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;

import java.sql.Connection;

public class CourseRegistryEntryDbLoaderImpl
    extends NewBaseDbLoader<CourseRegistryEntry>
    implements CourseRegistryEntryDbLoader {

  public final CourseRegistryEntry loadById(Id id)
      throws KeyNotFoundException, PersistenceException {

    return loadById(id, null);
  }

  public final CourseRegistryEntry loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleSelectQuery query = new SimpleSelectQuery(CourseRegistryEntryDbMap.MAP);

    query.addWhere("id", id);

    return super.loadObject(query, con);
  }

  public final CourseRegistryEntry loadByKeyAndCourseId(String strKey, Id courseId)
      throws KeyNotFoundException, PersistenceException {

    return loadByKeyAndCourseId(strKey, courseId, null);
  }

  /**
   * Filters on both Key and CourseId, narrowing the lookup to one course's entry for that key;
   * loadObject returns that single match.
   */
  public final CourseRegistryEntry loadByKeyAndCourseId(String strKey, Id courseId, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleSelectQuery query = new SimpleSelectQuery(CourseRegistryEntryDbMap.MAP);

    query.addWhere("Key", strKey);
    query.addWhere("CourseId", courseId);

    return super.loadObject(query, con);
  }

  public final Registry loadRegistryByCourseId(Id courseId)
      throws KeyNotFoundException, PersistenceException {

    return loadRegistryByCourseId(courseId, null);
  }

  /**
   * Loads every row for the course with loadList and wraps the list in a Registry, which then
   * serves lookups by key in memory, as the admin registry does.
   */
  public final Registry loadRegistryByCourseId(Id courseId, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleSelectQuery query = new SimpleSelectQuery(CourseRegistryEntryDbMap.MAP);

    query.addWhere("CourseId", courseId);

    return new Registry(super.loadList(query, con));
  }

}
