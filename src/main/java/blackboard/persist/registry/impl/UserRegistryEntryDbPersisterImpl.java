/*
 * Saves and deletes user registry entries through the base persister, using
 * UserRegistryEntryDbMap.MAP both for doPersist and for the delete queries. The forms without a
 * Connection pass null, leaving connection handling to NewBaseDbPersister.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.UserRegistryEntryDbPersister;

import java.sql.Connection;

/**
 * Writes user registry entries; no cache is cleared after changes.
 */
public class UserRegistryEntryDbPersisterImpl
    extends NewBaseDbPersister<UserRegistryEntry>
    implements UserRegistryEntryDbPersister {

  public void persist(UserRegistryEntry target)
      throws ValidationException, PersistenceException {

    persist(target, null);
  }

  public void persist(UserRegistryEntry target, Connection con)
      throws ValidationException, PersistenceException {

    // Unlike the system registry persister, nothing runs after doPersist.
    super.doPersist(UserRegistryEntryDbMap.MAP, target, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {

    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleDeleteQuery query = new SimpleDeleteQuery(UserRegistryEntryDbMap.MAP);

    // Filter names are properties in UserRegistryEntryDbMap; id maps to pk1.
    query.addWhere("id", id);
    super.runQuery(query, con);
  }

  public void deleteByKeyAndUserId(String strKey, Id userId)
      throws KeyNotFoundException, PersistenceException {

    deleteByKeyAndUserId(strKey, userId, null);
  }

  /**
   * Removes the entry matching both the user id and the key.
   */
  public void deleteByKeyAndUserId(String strKey, Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleDeleteQuery query = new SimpleDeleteQuery(UserRegistryEntryDbMap.MAP);
    // Because both filters apply, the same key stored for other users is kept. The order of the
    // two addWhere calls does not change which rows match.
    query.addWhere("UserId", userId);
    query.addWhere("Key", strKey);
    super.runQuery(query, con);
  }

}
