/*
 * Declares the read side for registry entries that belong to a course: single entries by their own
 * id or by a key within one course, and a whole course's Registry. Each lookup has a twin that
 * takes a java.sql.Connection, so the caller can run it on a connection it already holds. The
 * nested Default class gets the implementation from the database persistence manager.
 */
package blackboard.persist.registry;

import blackboard.data.registry.CourseRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface CourseRegistryEntryDbLoader extends blackboard.persist.Loader {
    /**
     * Name passed to getLoader in Default.getInstance; the object found under it is cast to this
     * interface.
     */
    public static final String TYPE = "CourseRegistryEntryDbLoader";

    public CourseRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;

    public CourseRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    public CourseRegistryEntry loadByKeyAndCourseId(java.lang.String key, Id courseId) throws KeyNotFoundException, PersistenceException;

    public CourseRegistryEntry loadByKeyAndCourseId(java.lang.String key, Id courseId, Connection con) throws KeyNotFoundException,
            PersistenceException;

    public Registry loadRegistryByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

    public Registry loadRegistryByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;

    public static final class Default {
        public static CourseRegistryEntryDbLoader getInstance() throws PersistenceException {
            final blackboard.persist.BbPersistenceManager pm = blackboard.platform.persistence.PersistenceServiceFactory.getInstance()
                    .getDbPersistenceManager();
            return (CourseRegistryEntryDbLoader) pm.getLoader(TYPE);
        }
    }
}
