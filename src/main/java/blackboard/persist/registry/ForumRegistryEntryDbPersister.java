/*
 * Declares the write side for forum registry entries. persist creates or modifies one entry, and
 * deletion works by entry id or by key plus forum id. Each operation has an overload taking a
 * java.sql.Connection for use inside the caller's connection. Default.getInstance resolves the
 * implementation by TYPE through the database persistence manager.
 */
package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.ForumRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface ForumRegistryEntryDbPersister extends blackboard.persist.Persister {
    public static final String TYPE = "ForumRegistryEntryDbPersister";

    public void persist(ForumRegistryEntry obj) throws ValidationException, PersistenceException;

    public void persist(ForumRegistryEntry obj, Connection con) throws ValidationException, PersistenceException;

    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    /**
     * The forum id is passed as a String here, whereas loadByKeyAndForumId in the forum loader
     * takes an Id.
     */
    public void deleteByKeyAndForumId(java.lang.String key, java.lang.String forumId) throws KeyNotFoundException, PersistenceException;

    public void deleteByKeyAndForumId(java.lang.String key, java.lang.String forumId, Connection con) throws KeyNotFoundException,
            PersistenceException;

    public static final class Default {
        public static ForumRegistryEntryDbPersister getInstance() throws PersistenceException {
            final blackboard.persist.BbPersistenceManager pm = blackboard.platform.persistence.PersistenceServiceFactory.getInstance()
                    .getDbPersistenceManager();
            return (ForumRegistryEntryDbPersister) pm.getPersister(TYPE);
        }
    }
}
