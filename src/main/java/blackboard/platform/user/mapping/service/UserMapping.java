/*
 * One row linking a user to a mapping key within a user map, plus two status fields that a
 * synchronization reads and writes. The map and the user are kept as ids referring to UserMap and
 * User. Both enums are stored as the single letters listed in their EnumValueMapping annotations.
 */
package blackboard.platform.user.mapping.service;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * The mapping key one user has in one user map (table user_mapping).
 */
@Table("user_mapping")
public class UserMapping extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(UserMapping.class);

  /**
   * What changed on the mapping since the last synchronization.
   */
  @EnumValueMapping(values = { "N", "W", "M", "D" })
  public static enum MappingState
  {
    // The letters in the annotation above are what rows store, so they must change together with
    // these constants.
    None,
    New,
    Modified,
    Deleted
  }

  /**
   * Whether the mapping waits for a synchronization.
   */
  @EnumValueMapping(values = { "N", "F" })
  public static enum SynchStatus
  {
    None,
    PendingFull
  }

  /**
   * Together with _userId, this id says which user holds the key in which map; neither has a
   * default.
   */
  @Column(value = "user_map_pk1", def = "mapId")
  @RefersTo(UserMap.class)
  private Id _mapId;

  @Column(value = "users_pk1", def = "userId")
  @RefersTo(User.class)
  private Id _userId;

  @Column(value = "mapping_key", def = "mappingKey", multiByte = true)
  private String _mappingKey;

  /**
   * A mapping starts as New, so a freshly built mapping counts as changed until its state is set
   * otherwise.
   */
  @Column(value = "mapping_state", def = "mappingState")
  private MappingState _mappingState = MappingState.New;

  /**
   * Starts as None, meaning no synchronization is pending until it is set, for example to
   * PendingFull.
   */
  @Column(value = "synch_status", def = "synchStatus")
  private SynchStatus _synchStatus = SynchStatus.None;

  public Id getMapId()
  {
    return _mapId;
  }

  public void setMapId(Id mapId)
  {
    _mapId = mapId;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  public String getMappingKey()
  {
    return _mappingKey;
  }

  public void setMappingKey(String mappingKey)
  {
    _mappingKey = mappingKey;
  }

  public MappingState getMappingState()
  {
    return _mappingState;
  }

  public void setMappingState(MappingState mappingState)
  {
    _mappingState = mappingState;
  }

  public SynchStatus getSynchStatus()
  {
    return _synchStatus;
  }

  public void setSynchStatus(SynchStatus synchStatus)
  {
    _synchStatus = synchStatus;
  }
}
