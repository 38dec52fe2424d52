/*
 * Declares the read side for registry entries attached to users. Entries can be loaded by their
 * own id, by key across users, by key for one user, or by key and value together, and a user's
 * whole Registry can be loaded at once. Each lookup has an overload taking a java.sql.Connection,
 * so it can run on a caller-held connection. Default.getInstance fetches the implementation from
 * the database persistence manager using TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.registry.Registry;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface UserRegistryEntryDbLoader extends blackboard.persist.Loader {
    public static final String TYPE = "UserRegistryEntryDbLoader";

    public UserRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;

    public UserRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    /**
     * Returns a List because only the key is given; loadByKeyAndUserId adds the user id and
     * returns one entry.
     */
    public java.util.List<UserRegistryEntry> loadByKey(java.lang.String key) throws KeyNotFoundException, PersistenceException;

    public java.util.List<UserRegistryEntry> loadByKey(java.lang.String key, Connection con) throws KeyNotFoundException, PersistenceException;

    public UserRegistryEntry loadByKeyAndUserId(java.lang.String key, Id userId) throws KeyNotFoundException, PersistenceException;

    public UserRegistryEntry loadByKeyAndUserId(java.lang.String key, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;

    public Registry loadRegistryByUserId(Id userId) throws KeyNotFoundException, PersistenceException;

    public Registry loadRegistryByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;

    /**
     * Matches on both key and value and returns a List, so it can find the entries of any users
     * holding that value under the key.
     */
    public java.util.List<UserRegistryEntry> loadByKeyAndValue(java.lang.String key, java.lang.String value) throws KeyNotFoundException,
            PersistenceException;

    public java.util.List<UserRegistryEntry> loadByKeyAndValue(java.lang.String key, java.lang.String value, Connection con)
            throws KeyNotFoundException, PersistenceException;

    public static final class Default {
        public static UserRegistryEntryDbLoader getInstance() throws PersistenceException {
            final blackboard.persist.BbPersistenceManager pm = blackboard.platform.persistence.PersistenceServiceFactory.getInstance()
                    .getDbPersistenceManager();
            return (UserRegistryEntryDbLoader) pm.getLoader(TYPE);
        }
    }
}
