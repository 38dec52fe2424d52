package blackboard.platform.user.mapping.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.user.mapping.service.MappingSupport;
import blackboard.platform.user.mapping.service.MappingSupportException;
import blackboard.platform.user.mapping.service.UserMapping;
import blackboard.platform.user.mapping.service.UserMapping.MappingState;
import blackboard.platform.user.mapping.service.UserMapping.SynchStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Persistence of user mappings (table user_mapping).
 */
public class UserMappingDAO extends SimpleDAO<UserMapping>
{
  public UserMappingDAO()
  {
    super(UserMapping.class);
  }

  /**
   * @return the mapping with this key in the map, or null if there is none
   */
  public UserMapping loadByMappingKey(String key, Id mapId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("mapId", mapId);
    query.addWhere("mappingKey", key);
    return first(getDAOSupport().loadList(query));
  }

  /**
   * @return the user's mapping in the map, or null if there is none
   */
  public UserMapping loadByUserId(Id userId, Id mapId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("mapId", mapId);
    query.addWhere("userId", userId);
    return first(getDAOSupport().loadList(query));
  }

  /**
   * @param synchStatus null for mappings of any synch status
   */
  public List<UserMapping> loadByMappingState(MappingState[] states, SynchStatus synchStatus, Id mapId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal("mapId", mapId));
    criteria.add(criteria.in("mappingState", (Object[]) states));
    if (synchStatus != null)
    {
      criteria.add(criteria.equal("synchStatus", synchStatus));
    }
    return getDAOSupport().loadList(query);
  }

  public void deleteByMappingKey(String key, Id mapId)
  {
    DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal("mapId", mapId));
    criteria.add(criteria.equal("mappingKey", key));
    getDAOSupport().execute(query);
  }

  public void deleteByState(MappingState state, SynchStatus synchStatus, Id mapId)
  {
    DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal("mapId", mapId));
    criteria.add(criteria.equal("mappingState", state));
    criteria.add(criteria.equal("synchStatus", synchStatus));
    getDAOSupport().execute(query);
  }

  /**
   * @param userId null for every user of the map
   * @param currentSynchStatus null for mappings of any synch status
   */
  public void updateMappingState(MappingState state, Id mapId, Id userId, SynchStatus currentSynchStatus)
  {
    update("mappingState", state, mapId, userId, currentSynchStatus);
  }

  /**
   * @param userId null for every user of the map
   * @param currentSynchStatus null for mappings of any synch status
   */
  public void updateSynchStatus(SynchStatus synchStatus, Id mapId, Id userId, SynchStatus currentSynchStatus)
  {
    update("synchStatus", synchStatus, mapId, userId, currentSynchStatus);
  }

  public void updateSyncStatus(List<UserMapping> mappings, SynchStatus synchStatus)
  {
    for (UserMapping mapping : mappings)
    {
      mapping.setSynchStatus(synchStatus);
      persist(mapping);
    }
  }

  /**
   * Maps each user of the installation that has no mapping in the map yet, with the key the
   * MappingSupport generates (the user's pk1 where there is no support or it gives no key). The
   * new mappings are New with the given synch status, and the existing mappings take that synch
   * status too. Users whose keys are duplicated (see getUsersWithDuplicatedMappingKey) or
   * already held by another mapping are left unmapped.
   *
   * @param includeUnavailableUsers false to map only available users
   */
  public void createInitialMap(Id mapId, MappingSupport support, boolean includeUnavailableUsers,
                               SynchStatus initialSynchStatus)
  {
    updateSynchStatus(initialSynchStatus, mapId, null, null);

    Map<String, List<User>> usersByKey = getUnmappedUsersByKey(mapId, support, includeUnavailableUsers);
    for (Map.Entry<String, List<User>> entry : usersByKey.entrySet())
    {
      if (entry.getValue().size() == 1 && loadByMappingKey(entry.getKey(), mapId) == null)
      {
        UserMapping mapping = new UserMapping();
        mapping.setMapId(mapId);
        mapping.setUserId(entry.getValue().get(0).getId());
        mapping.setMappingKey(entry.getKey());
        mapping.setMappingState(MappingState.New);
        mapping.setSynchStatus(initialSynchStatus);
        persist(mapping);
      }
    }
  }

  /**
   * @param includeUnavailableUsers false to look only at available users
   * @return the users without a mapping in the map whose generated key another unmapped user
   *         would get too, or another mapping of the map already holds
   */
  public List<User> getUsersWithDuplicatedMappingKey(Id mapId, MappingSupport support,
                                                     boolean includeUnavailableUsers)
  {
    List<User> duplicates = new ArrayList<User>();
    Map<String, List<User>> usersByKey = getUnmappedUsersByKey(mapId, support, includeUnavailableUsers);
    for (Map.Entry<String, List<User>> entry : usersByKey.entrySet())
    {
      if (entry.getValue().size() > 1 || loadByMappingKey(entry.getKey(), mapId) != null)
      {
        duplicates.addAll(entry.getValue());
      }
    }
    return duplicates;
  }

  private Map<String, List<User>> getUnmappedUsersByKey(Id mapId, MappingSupport support,
                                                        boolean includeUnavailableUsers)
  {
    SimpleSelectQuery mappedQuery = new SimpleSelectQuery(getDAOSupport().getMap());
    mappedQuery.addWhere("mapId", mapId);
    Set<Id> mappedUserIds = new HashSet<Id>();
    for (UserMapping mapping : getDAOSupport().loadList(mappedQuery))
    {
      if (mapping.getUserId() != null)
      {
        mappedUserIds.add(mapping.getUserId());
      }
    }

    Map<String, List<User>> usersByKey = new HashMap<String, List<User>>();
    for (User user : new SimpleDAO<User>(UserDbMap.MAP).loadAll())
    {
      if (mappedUserIds.contains(user.getId()) || (!includeUnavailableUsers && !user.getIsAvailable()))
      {
        continue;
      }
      String key = null;
      try
      {
        key = support == null ? null : support.generateMappingKey(user.getId());
      }
      catch (MappingSupportException e)
      {
        throw new PersistenceRuntimeException("Could not generate mapping key for user " + user.getUserName(), e);
      }
      if (key == null)
      {
        key = String.valueOf(((PkId) user.getId()).getPk1());
      }
      List<User> users = usersByKey.get(key);
      if (users == null)
      {
        users = new ArrayList<User>();
        usersByKey.put(key, users);
      }
      users.add(user);
    }
    return usersByKey;
  }

  private void update(String attribute, Object value, Id mapId, Id userId, SynchStatus currentSynchStatus)
  {
    GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());
    query.set(attribute, value);
    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal("mapId", mapId));
    if (userId != null)
    {
      criteria.add(criteria.equal("userId", userId));
    }
    if (currentSynchStatus != null)
    {
      criteria.add(criteria.equal("synchStatus", currentSynchStatus));
    }
    getDAOSupport().execute(query);
  }

  private static UserMapping first(List<UserMapping> mappings)
  {
    return mappings.isEmpty() ? null : mappings.get(0);
  }
}
