/*
 * Maps one row of the user_event_prop table: the name of a changed property with its old and new
 * values as strings. The row is tied to its event through the user_event_pk1 column. Apart from
 * that parent id, the fields are plain values with matching getters and setters.
 */
package blackboard.platform.user.event;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Details for a user lifecycle event
 */
@Table("user_event_prop")
public class UserLifecycleEventPropertyImpl extends AbstractIdentifiable
                                          implements UserLifecycleEventProperty
{
  public static final DataType DATA_TYPE = new DataType(UserLifecycleEventPropertyImpl.class);

  /**
   * This id is the only stored link from a property row to its event; the event's own property
   * list is a separate in-memory collection.
   */
  @Column(value = "user_event_pk1", def = "parentEvent")
  @RefersTo(UserLifecycleEventImpl.class)
  private Id _parentEventId;

  @Column(value = "property", def = "property")
  private String _property;

  @Column(value = "old_value", def = "oldValue")
  private String _oldValue;

  @Column(value = "new_value", def = "newValue")
  private String _newValue;

  @Override
  public String getProperty()
  {
    return _property;
  }

  public void setProperty(String property)
  {
    this._property = property;
  }

  @Override
  public String getOldValue()
  {
    return _oldValue;
  }

  public void setOldValue(String oldValue)
  {
    this._oldValue = oldValue;
  }

  @Override
  public String getNewValue()
  {
    return _newValue;
  }

  public void setNewValue(String newValue)
  {
    this._newValue = newValue;
  }

  public Id getParentEventId()
  {
    return _parentEventId;
  }

  public void setParentEventId(Id parentEvent)
  {
    this._parentEventId = parentEvent;
  }
}
