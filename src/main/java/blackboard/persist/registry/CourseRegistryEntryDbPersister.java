/*
 * Declares the write side for course registry entries. persist creates or updates one entry, and
 * the delete methods remove it either by its own id or by its key together with the owning
 * course's id. Each operation has a twin taking a java.sql.Connection for use on a caller-held
 * connection. Default.getInstance looks the implementation up by TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface CourseRegistryEntryDbPersister extends blackboard.persist.Persister {
    public static final String TYPE = "CourseRegistryEntryDbPersister";

    public void persist(CourseRegistryEntry obj) throws ValidationException, PersistenceException;

    public void persist(CourseRegistryEntry obj, Connection con) throws ValidationException, PersistenceException;

    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    /**
     * Addresses an entry the same way as loadByKeyAndCourseId in the course loader: by key within
     * one course.
     */
    public void deleteByKeyAndCourseId(java.lang.String key, Id courseId) throws KeyNotFoundException, PersistenceException;

    public void deleteByKeyAndCourseId(java.lang.String key, Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;

    public static final class Default {
        public static CourseRegistryEntryDbPersister getInstance() throws PersistenceException {
            final blackboard.persist.BbPersistenceManager pm = blackboard.platform.persistence.PersistenceServiceFactory.getInstance()
                    .getDbPersistenceManager();
            return (CourseRegistryEntryDbPersister) pm.getPersister(TYPE);
        }
    }
}
