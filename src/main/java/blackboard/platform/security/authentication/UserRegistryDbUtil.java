/*
 * Reads and writes user registry rows. Every select overload funnels into one private query
 * builder that adds a where clause only for each filter actually given, so null or empty filters
 * widen the match. Insertion builds a new entry and persists it through the default registry
 * persister.
 */
package blackboard.platform.security.authentication;

import blackboard.data.ValidationException;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.UserRegistryEntryDbPersister;
import blackboard.persist.registry.impl.UserRegistryEntryDbMap;

import java.util.List;

public class UserRegistryDbUtil
{

  public static List<UserRegistryEntry> selectUserRegistryEntries(Id userId, String key) throws PersistenceException
  {
    return selectUserRegistryEntries(userId, key, null);
  }

  protected static List<UserRegistryEntry> selectUserRegistryEntries(String key, String value)
          throws PersistenceException
  {
    return selectUserRegistryEntries(null, key, value);
  }

  public static List<UserRegistryEntry> selectUserRegistryEntries(String registryKey)
          throws PersistenceException
  {
    return selectUserRegistryEntries(null, registryKey, null);
  }

  private static List<UserRegistryEntry> selectUserRegistryEntries(Id userId, String registryKey,
          String registryValue) throws PersistenceException
  {
    SimpleSelectQuery selectQuery = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);
    
    // A null or unset id, or a null or empty key or value, adds no condition; with all three
    // absent the query has no where clause and returns every registry entry. For example,
    // selectUserRegistryEntries("k") filters only on Key equal to "k".
    if( userId != null && userId.isSet())
      selectQuery.addWhere("UserId", userId);    
        
    if(registryKey != null && registryKey.length() > 0)
      selectQuery.addWhere("Key", registryKey);
        
    if(registryValue != null && registryValue.length() > 0)
     selectQuery.addWhere("Value", registryValue);
    
    selectQuery.run();
        
    // The query is run above before the loader reads its results.
    return new QueryLoader<UserRegistryEntry>().getResults(selectQuery);        
  }
  
  /**
   * No existing entry is looked up first, so two calls with the same arguments make two persist
   * calls.
   */
  public static void insertUserRegistryEntry(Id userId, String registryKey, String registryValue)
                                                           throws PersistenceException, ValidationException
  {
    UserRegistryEntry entry = new UserRegistryEntry(registryKey, registryValue);
    entry.setUserId(userId);
    UserRegistryEntryDbPersister persister = UserRegistryEntryDbPersister.Default.getInstance();
    persister.persist(entry);
  }
}
