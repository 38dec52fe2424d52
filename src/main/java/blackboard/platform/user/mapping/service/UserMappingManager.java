/*
 * Declares the operations on named user maps: registering a map and its optional MappingSupport
 * extension, creating, looking up and deleting the UserMapping of a user, and moving mappings
 * through MappingState and SynchStatus. Most calls name their map by mapName; the two
 * updateSynchStatus calls work on mappings the caller already holds.
 */
package blackboard.platform.user.mapping.service;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.user.mapping.service.UserMapping.MappingState;
import blackboard.platform.user.mapping.service.UserMapping.SynchStatus;

import java.util.List;

/**
 * Manages named user maps, which associate users with mapping keys.
 */
public interface UserMappingManager
{
  /**
   * Lookup by mapping key; the overload below looks up by user id. UserMapException is unchecked,
   * so these throws clauses do not force callers to catch it.
   */
  public UserMapping getUserMapping(String key, String mapName) throws UserMapException;

  public UserMapping getUserMapping(Id userId, String mapName) throws UserMapException;

  /**
   * Maps every user not yet mapped.
   *
   * @return the users left unmapped because their mapping keys are duplicated, or null if they
   *         could not be determined
   */
  public List<User> mapAllUsers(String mapName, SynchStatus initialSynchStatus);

  public boolean userHasRequiredProperties(User user, String mapName);

  public void deleteMapping(String mappingKey, String mapName) throws UserMapException;

  public void deleteMappingsByState(MappingState state, SynchStatus synchStatus, String mapName)
      throws UserMapException;

  /**
   * The caller supplies the key here; the overload below takes none and declares
   * PersistenceException.
   */
  public void mapUser(Id userId, String key, String mapName);

  public void mapUser(Id userId, String mapName) throws PersistenceException;

  public void unregisterMap(String mapName);

  public void updateMappingState(Id userId, MappingState mappingState, String mapName) throws UserMapException;

  public void updateMappingStates(MappingState mappingState, SynchStatus synchStatus,
                                  SynchStatus currentSynchStatus, String mapName) throws UserMapException;

  /**
   * These name no map, since each mapping already carries its map id.
   */
  public void updateSynchStatus(List<UserMapping> mappings, SynchStatus status);

  public void updateSynchStatus(UserMapping mapping, SynchStatus status);

  public List<UserMapping> getUserMappings(MappingState[] withState, SynchStatus synchStatus, String mapName);

  public List<String> getUserMappingKeys(List<Id> userIds, String mapName);

  /**
   * mappingSupportExtension is the name of the MappingSupport extension for the map, the kind of
   * string UserMap keeps in its mappingSupport field.
   */
  public void registerMap(String name, boolean automaticUpdate, String mappingSupportExtension);

  public boolean mapExists(String mapName);

  public void saveMapping(UserMapping mapping);

  /**
   * Declares the MappingSupportException that MappingSupport.generateMappingKey throws, beside the
   * persistence and map exceptions.
   */
  public boolean userHasMappingKeyCollision(Id userId, String mapName)
      throws MappingSupportException, PersistenceException, UserMapException;
}
