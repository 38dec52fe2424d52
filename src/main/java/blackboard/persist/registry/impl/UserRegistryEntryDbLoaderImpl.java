/*
 * Loads user registry entries. Each lookup builds a SimpleSelectQuery over
 * UserRegistryEntryDbMap.MAP, adds one or two equality filters named by mapped property, and hands
 * it to the base loader. Single-result lookups go through loadObject and multi-result ones through
 * loadList. One method wraps a user's whole list in a Registry.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.Registry;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.UserRegistryEntryDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loads user registry entries; the forms without a connection pass a null connection to the base
 * loader.
 */
public class UserRegistryEntryDbLoaderImpl
    extends NewBaseDbLoader<UserRegistryEntry>
    implements UserRegistryEntryDbLoader {

  /**
   * All methods are final, so subclasses cannot change how these lookups are built.
   */
  public final UserRegistryEntry loadById(Id id)
      throws KeyNotFoundException, PersistenceException {

    return loadById(id, null);
  }

  public final UserRegistryEntry loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleSelectQuery query = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);

    // The strings passed to addWhere are property names from UserRegistryEntryDbMap, not column
    // names; id maps to pk1.
    query.addWhere("id", id);

    return super.loadObject(query, con);
  }

  public final List<UserRegistryEntry> loadByKey(String strKey)
      throws KeyNotFoundException, PersistenceException {

    return loadByKey(strKey, null);
  }

  /**
   * Only the key is filtered, so the list can hold entries belonging to many users.
   */
  public final List<UserRegistryEntry> loadByKey(String strKey, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleSelectQuery query = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);

    query.addWhere("Key", strKey);

    return super.loadList(query, con);
  }

  public final UserRegistryEntry loadByKeyAndUserId(String strKey, Id userId)
      throws KeyNotFoundException, PersistenceException {

    return loadByKeyAndUserId(strKey, userId, null);
  }

  /**
   * Key and user id together select one entry, loaded with loadObject.
   */
  public final UserRegistryEntry loadByKeyAndUserId(String strKey, Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleSelectQuery query = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);

    query.addWhere("Key", strKey);
    // UserId maps to the users_pk1 column in the map.
    query.addWhere("UserId", userId);

    return super.loadObject(query, con);
  }

  public final Registry loadRegistryByUserId(Id userId)
      throws KeyNotFoundException, PersistenceException {

    return loadRegistryByUserId(userId, null);
  }

  /**
   * Builds a fresh Registry from every entry of the user; nothing here caches it.
   */
  public final Registry loadRegistryByUserId(Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleSelectQuery query = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);

    // Only the user filter is applied, so every key of that user ends up in the Registry.
    query.addWhere("UserId", userId);

    return new Registry(super.loadList(query, con));
  }

  public final List<UserRegistryEntry> loadByKeyAndValue(String strKey, String strValue)
      throws KeyNotFoundException, PersistenceException {

    return loadByKeyAndValue(strKey, strValue, null);
  }

  /**
   * Both filters must match, so the result holds entries whose key and value both equal the given
   * strings, across all users.
   */
  public final List<UserRegistryEntry> loadByKeyAndValue(String strKey, String strValue, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleSelectQuery query = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);

    query.addWhere("Key", strKey);
    // Value maps to registry_value, so the comparison is against the short value, not long_value.
    query.addWhere("Value", strValue);

    return super.loadList(query, con);
  }

}
