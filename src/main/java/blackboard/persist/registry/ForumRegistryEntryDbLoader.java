/*
 * Declares the read side for registry entries attached to forums. Entries are found by their own
 * id, by key alone, or by key within one forum. They can also be found by a key whose value is a
 * given link reference id among a course's forums, and a forum's whole Registry can be loaded.
 * Every method except loadByLinkRefIdAndKey has an overload taking a java.sql.Connection. Default
 * fetches the implementation from the database persistence manager.
 */
package blackboard.persist.registry;

import blackboard.data.registry.ForumRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface ForumRegistryEntryDbLoader extends blackboard.persist.Loader {
    public static final String TYPE = "ForumRegistryEntryDbLoader";

    public ForumRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;

    public ForumRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    /**
     * Returns a List, since only the key constrains the search; adding the forum id, as
     * loadByKeyAndForumId does, yields a single entry.
     */
    public java.util.List<ForumRegistryEntry> loadByKey(java.lang.String key) throws KeyNotFoundException, PersistenceException;

    public java.util.List<ForumRegistryEntry> loadByKey(java.lang.String key, Connection con) throws KeyNotFoundException, PersistenceException;

    public ForumRegistryEntry loadByKeyAndForumId(java.lang.String key, Id forumId) throws KeyNotFoundException, PersistenceException;

    public ForumRegistryEntry loadByKeyAndForumId(java.lang.String key, Id forumId, Connection con) throws KeyNotFoundException,
            PersistenceException;

    /**
     * Loads the entry of the key whose value is the given link reference id, among the forums of
     * the course.
     */
    public ForumRegistryEntry loadByLinkRefIdAndKey(String key, Id courseId, String linkRefId) throws KeyNotFoundException,
        PersistenceException;

    public Registry loadRegistryByForumId(Id forumId) throws KeyNotFoundException, PersistenceException;

    public Registry loadRegistryByForumId(Id forumId, Connection con) throws KeyNotFoundException, PersistenceException;

    public static final class Default {
        public static ForumRegistryEntryDbLoader getInstance() throws PersistenceException {
            final blackboard.persist.BbPersistenceManager pm = blackboard.platform.persistence.PersistenceServiceFactory.getInstance()
                    .getDbPersistenceManager();
            return (ForumRegistryEntryDbLoader) pm.getLoader(TYPE);
        }
    }
}
