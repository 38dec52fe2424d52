/*
 * Saves and deletes course registry entries using CourseRegistryEntryDbMap. Overloads without a
 * Connection pass null to their Connection form, and nothing here refreshes a cache after a write.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.CourseRegistryEntryDbPersister;

import java.sql.Connection;

public class CourseRegistryEntryDbPersisterImpl
    extends NewBaseDbPersister<CourseRegistryEntry>
    implements CourseRegistryEntryDbPersister {

  public void persist(CourseRegistryEntry target)
      throws ValidationException, PersistenceException {

    persist(target, null);
  }

  public void persist(CourseRegistryEntry target, Connection con)
      throws ValidationException, PersistenceException {

    super.doPersist(CourseRegistryEntryDbMap.MAP, target, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {

    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {

    // Deletion by Id runs a DeleteProcedureQuery with an "id" parameter instead of a plain where
    // clause.
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseRegistryEntryDbMap.MAP);

    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  public void deleteByKeyAndCourseId(String strKey, Id courseId)
      throws KeyNotFoundException, PersistenceException {

    deleteByKeyAndCourseId(strKey, courseId, null);
  }

  public void deleteByKeyAndCourseId(String strKey, Id courseId, Connection con)
      throws KeyNotFoundException, PersistenceException {

    // Both CourseId and Key must match, so only that course's entry for the key is removed and the
    // same key in other courses stays.
    SimpleDeleteQuery query = new SimpleDeleteQuery(CourseRegistryEntryDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("Key", strKey);
    super.runQuery(query, con);
  }

}
