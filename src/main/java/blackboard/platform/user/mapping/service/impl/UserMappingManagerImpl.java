/*
 * Keeps named user maps and their user mappings in the database, and caches each loaded map and
 * its MappingSupport extension in two static maps shared by all instances and guarded by a lock on
 * mapNameToMap. Most public methods first resolve the map name through getMap, which loads the map
 * and its extension on a cache miss, then pass the map's id to userMappingDAO. getMappingSupport
 * only reads the cache, so it must be called after getMap for the same map. unregisterMap clears
 * both caches before deleting the stored map.
 */
package blackboard.platform.user.mapping.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.user.mapping.service.MappingSupport;
import blackboard.platform.user.mapping.service.MappingSupportException;
import blackboard.platform.user.mapping.service.UserMap;
import blackboard.platform.user.mapping.service.UserMapException;
import blackboard.platform.user.mapping.service.UserMapping;
import blackboard.platform.user.mapping.service.UserMapping.MappingState;
import blackboard.platform.user.mapping.service.UserMapping.SynchStatus;
import blackboard.platform.user.mapping.service.UserMappingException;
import blackboard.platform.user.mapping.service.UserMappingManager;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Service implementation for managing named user maps, which associate users with mapping keys.
 * A map may name a MappingSupport extension that is used to generate the mapping keys.
 */
public class UserMappingManagerImpl implements UserMappingManager
{
  /**
   * Static, so every instance shares the same DAO as well as the two caches below.
   */
  private static final UserMapDAO mapDAO  = new UserMapDAO();

  private static final UserMappingDAO userMappingDAO = new UserMappingDAO();

  /**
   * Cache of loaded maps by name; entries are removed by unregisterMap().
   */
  private static final HashMap<String, UserMap> mapNameToMap = new HashMap<String, UserMap>();

  /**
   * Cache of the MappingSupport extensions by map name.
   */
  private static final HashMap<String, MappingSupport> mapNameToMappingSupport
    = new HashMap<String, MappingSupport>();

  /**
   * Logger instance for UserMappingManager.
   */
  Log LOG = LogServiceFactory.getInstance().getDefaultLog();


  /**
  * {@inheritDoc}
  */
  @Override
  public UserMapping getUserMapping(String key, String mapName) throws UserMapException
  {
    // getMap throws UserMapException for an unknown map name before the DAO is consulted.
    return userMappingDAO.loadByMappingKey(key, getMap(mapName).getId());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<User> mapAllUsers(String mapName, SynchStatus initialSynchStatus)
  {
    UserMap map = getMap(mapName);
    List<User> duplicateUsers = null;
    // Valid only because getMap just filled the extension cache; null when the map names no
    // extension, and passed to the DAO as is.
    MappingSupport mappingSupport = getMappingSupport(map);
    try
    {
      userMappingDAO.createInitialMap(map.getId(), mappingSupport, false, initialSynchStatus);
    }
    catch(PersistenceRuntimeException e)
    {
      LOG.logError("Error performing initial mapping of all users", e);
      // The failure is logged and rethrown, so the duplicate-key query below never runs after a
      // failed initial mapping.
      throw new UserMappingException("Error   performing initial mapping of all users", e);
    }
    //get users whose mapping keys are duplicated.
    try
    {
      // A failure here is only logged, so callers can get null instead of a list.
      duplicateUsers = userMappingDAO.getUsersWithDuplicatedMappingKey(map.getId(), mappingSupport, false);
    }
    catch (PersistenceRuntimeException pe)
    {
      LOG.logError("Error getting duplicate mapping key for initial mapping of all users", pe);
    }

    return duplicateUsers;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean userHasRequiredProperties(User user, String mapName)
  {
    // Starts true, so a map with no extension or no required categories accepts every user.
    boolean hasRequiredProperties = true;
    UserMap map = getMap(mapName);
    MappingSupport support = getMappingSupport(map);


    if(support != null && CollectionUtils.notEmpty(support.getRequiredUserProperties()))
    {
      try
      {
        // A category is met when any one of its properties has a value, and every category must be
        // met. For categories {email, studentId} and {lastName}, a user with only studentId and
        // lastName passes, and a user lacking lastName fails.
        for(MappingSupport.UserPropertyCategory property : support.getRequiredUserProperties())
        {
          for(String userProp : property.getProperties())
          {
            Object value = UserDbMap.MAP.getTargetValue(user, userProp);
            // Strings must be non-empty; other values need only be non-null.
            hasRequiredProperties = value instanceof String
                                        ? StringUtil.notEmpty((String)value)
                                        : value != null;
            if(hasRequiredProperties)
              break;
          }
          // After the inner loop, false means no property in this category had a value, so the
          // method stops at once.
          if(!hasRequiredProperties)
            return hasRequiredProperties;
        }
      }
      catch (PersistenceException e)
      {
        LOG.logError("Error interrogating user " + user.getUserName() + "to determine if it has all required " +
                     "mapping properties");
        // A user who cannot be read is treated as lacking required properties.
        hasRequiredProperties = false;
      }
    }

    return hasRequiredProperties;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteMapping(String mappingKey, String mapName) throws UserMapException
  {
    userMappingDAO.deleteByMappingKey(mappingKey, getMap(mapName).getId());
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteMappingsByState(MappingState state, SynchStatus synchStatus, String mapName)
                      throws UserMapException
  {
    userMappingDAO.deleteByState(state, synchStatus, getMap(mapName).getId());
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void mapUser(Id userId, String key, String mapName)
  {
    // Existence is checked by user id only; a second user with the same key is not rejected here.
    if(userMappingDAO.loadByUserId(userId, getMap(mapName).getId()) == null)
    {
      UserMapping mapping = new UserMapping();
      // Second getMap call for the same name is served from the cache.
      mapping.setMapId(getMap(mapName).getId());
      mapping.setUserId(userId);
      mapping.setMappingKey(key);
      userMappingDAO.persist(mapping);
    }
    else
    {
      String msg = "Attempt to create an existing mapping for user [" + userId.toExternalString() + "] and map [" +
                   mapName + "]";
      LOG.logError(msg);
      throw new UserMappingException(msg);
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void mapUser(Id userId, String mapName) throws PersistenceException
  {
    UserMap map = getMap(mapName);
    MappingSupport support = getMappingSupport(map);
    String key = null;

    try
    {
      // With no extension the key stays null and falls through to the primary key below.
      key = support == null ? null
            : support.generateMappingKey(userId);
    }
    catch (MappingSupportException e)
    {
      String msg = "Could not generate key for user: " + userId.toString() + " and map: " + mapName;
      LOG.logError(msg);
      throw new UserMapException(msg, e);
    }

    // The cast assumes a PkId; a user with pk1 42 gets the key "42".
    if(key == null)
    {
      //no key was generated, so we just use the pk1 of the current user in the db instance.
      key = String.valueOf(((PkId)userId).getPk1());
    }
    // Delegates to the three-argument form, which throws if the user is already mapped.
    mapUser(userId, key, mapName);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void unregisterMap(String mapName)
  {
    // Loaded straight from the DAO rather than through getMap, so an unknown name does not throw.
    UserMap map = mapDAO.loadByName(mapName);

    // clear the map cache
    clearMapCache(mapName);

    // The caches are cleared even when no stored map exists.
    if(map != null)
    {
      mapDAO.deleteById(map.getId());
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void updateMappingState(Id userId, MappingState mappingState, String mapName)
    throws UserMapException
  {
    Id mapId = getMap(mapName).getId();
    userMappingDAO.updateMappingState(mappingState, mapId, userId, null);
    //if you're updating the mapping state to deleted, we also want to null out the userId
    if(mappingState == MappingState.Deleted)
    {
      // A null synch status filter clears the user id of every Deleted mapping in the map, not
      // only this user's.
      clearOutUserIdOfDeletedMappingStateMappings(null, mapId); 
    }

  }

  private void clearOutUserIdOfDeletedMappingStateMappings(SynchStatus
                                                       forSynchStatus, Id mapId)
  {
    // Loads all Deleted mappings of the map and filters by synch status in memory below.
    List<UserMapping> userMappings = userMappingDAO.loadByMappingState(
        new MappingState[]{MappingState.Deleted}, null, mapId);
    for (UserMapping um : userMappings)
    {
      // A null forSynchStatus matches every mapping.
      if (null == forSynchStatus || um.getSynchStatus() == forSynchStatus)
      {
        um.setUserId(null);
        userMappingDAO.persist(um);
      }
    }       
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateMappingStates(MappingState mappingState, SynchStatus synchStatus,
                                  SynchStatus currentSynchStatus, String mapName)
      throws UserMapException
  {
    Id mapId = getMap(mapName).getId();
    // Either change may be skipped by passing null.
    if(mappingState != null)
    {
      // Runs before the synch status update below, while rows still carry currentSynchStatus; the
      // in-memory filter in clearOutUserIdOfDeletedMappingStateMappings matches on that status.
      userMappingDAO.updateMappingState(mappingState, mapId, null, currentSynchStatus);
      //if you're updating the mapping state to deleted, we also want to null out the userId
      if(mappingState == MappingState.Deleted)
      {
        clearOutUserIdOfDeletedMappingStateMappings(currentSynchStatus, mapId); 
      }
    }

    if(synchStatus != null)
    {
      userMappingDAO.updateSynchStatus(synchStatus, mapId, null, currentSynchStatus);
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void updateSynchStatus(List<UserMapping> mappings, SynchStatus status)
  {
    userMappingDAO.updateSyncStatus(mappings, status);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void updateSynchStatus(UserMapping mapping, SynchStatus status)
  {
    // The mapping's current synch status is passed as the filter, so the in-memory object itself
    // is not changed.
    userMappingDAO.updateSynchStatus(status, mapping.getMapId(), mapping.getUserId(), mapping.getSynchStatus());
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public List<UserMapping> getUserMappings(MappingState[] withState, SynchStatus synchStatus, String mapName)
  {
    return userMappingDAO.loadByMappingState(withState, synchStatus, getMap(mapName).getId());
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> getUserMappingKeys(List<Id> userIds, String mapName)
  {
    ArrayList<String> keys = new ArrayList<String>();
    // Users without a mapping are skipped, so the result can be shorter than userIds and its
    // positions need not match them.
    for(Id userId : userIds)
    {
      // getMap runs once per id; after the first it is a cache hit.
      UserMapping mapping = userMappingDAO.loadByUserId(userId, getMap(mapName).getId());
      if(mapping != null)
      {
        keys.add(mapping.getMappingKey());
      }
    }

    return keys;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void registerMap(String name, boolean automaticUpdate, String mappingSupportExtension)
  {
    // Uniqueness is checked by name against the database, not the cache.
    if(mapDAO.loadByName(name) != null)
    {
      throw new UserMapException("A map with name " + name + " already exists. All maps must have unique names.");
    }

    UserMap map = new UserMap();
    map.setName(name);
    map.setAutomaticUpdate(automaticUpdate);
    // Only the extension's name is stored; it is looked up when getMap first loads this map, and
    // an unknown name makes that load fail.
    map.setMappingSupport(mappingSupportExtension);

    mapDAO.persist(map);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public boolean mapExists(String mapName)
  {
    // Reads the database directly, bypassing the cache.
    return mapDAO.loadByName(mapName) != null;
  }


  /**
   * Gets the MappingSupport extension registered for the given map.
   *
   * @param map the map
   * @return MappingSupport extension
   */
  private MappingSupport getMappingSupport(UserMap map)
  {
    // mapNameToMap's lock guards both caches.
    synchronized(mapNameToMap)
    {
      // Null if getMap has not loaded this map or the map names no extension.
      return mapNameToMappingSupport.get(map.getName());
    }
  }


  /**
   * Gets the UserMap with name indicated.
   *
   * @param name The name of the UserMap to get.
   * @return UserMap
   * @throws UserMapException if the named UserMap is null.
   */
  private UserMap getMap(String name)
    throws UserMapException
  {
    // The whole lookup-and-load runs under the lock so concurrent callers cannot load and cache
    // the same map twice.
    synchronized(mapNameToMap)
    {
    // try to get it from the cache first
    UserMap map = mapNameToMap.get(name);

    // it wasn't there so...
    if(map == null)
    {
      // load the map from the database
      map = mapDAO.loadByName(name);
      // map was null...
      if(map == null)
      {
        throw new UserMapException("Could not find user map with name: " + name);
      }
      else
      {
        // load up the MappingSupport, if there is one..
        if(StringUtil.notEmpty(map.getMappingSupport()))
        {
          try
          {
            MappingSupport support = (MappingSupport)ExtensionRegistryFactory.getInstance().getExtension(
                map.getMappingSupport());

            if(support == null)
            {
              // Thrown inside the try, so the catch below wraps it as the cause of a second
              // UserMapException.
              throw new UserMapException("Nonexistent mapping support service: " + map.getMappingSupport());
            }
            else
            {
              mapNameToMappingSupport.put(map.getName(), support);
            }
          }
          catch(Exception e)
          {
            throw new UserMapException("Error getting mapping support service: " + map.getMappingSupport(), e);
          }
        }
        // The map is cached only after its extension resolves, so a failed load caches nothing and
        // the next call retries.
        mapNameToMap.put(name, map);
      }
    }

    return map;
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public UserMapping getUserMapping(Id userId, String mapName)
    throws UserMapException
  {
    return userMappingDAO.loadByUserId(userId, getMap(mapName).getId());
  }


  /**
   * @see blackboard.platform.user.mapping.service.UserMappingManager#saveMapping(blackboard.platform.user.mapping.service.UserMapping)
   */
  @Override
  public void saveMapping(UserMapping mapping)
  {
    userMappingDAO.persist(mapping);
  }


  /**
   * Clears the map cache for name indicated.
   *
   * @param mapName
   */
  private void clearMapCache(String mapName)
  {
    synchronized(mapNameToMap)
    {
      // Both entries are removed under one lock so the caches never disagree about a name.
      mapNameToMap.remove(mapName);
      mapNameToMappingSupport.remove(mapName);
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public boolean userHasMappingKeyCollision(Id userId, String mapName)
      throws MappingSupportException, PersistenceException, UserMapException
  {
    UserMap map = getMap(mapName);
    MappingSupport support = getMappingSupport(map);
    
    // Only users not yet mapped in a map with an extension are checked; all others report no
    // collision.
    if(null != support && userMappingDAO.loadByUserId(userId, map.getId()) == null)
    {
      String generatedMappingKey = support.generateMappingKey(userId);
      // A collision means some existing mapping already holds the key this user would be given.
      return userMappingDAO.loadByMappingKey(generatedMappingKey, map.getId()) != null;
    }

    return false;
  }

}
