/*
 * Maps one row of the user_event table to a user lifecycle event: when it was created, which user,
 * what kind of event, and a processing status. A new event starts UNPROCESSED. The dispatcher task
 * marks a batch IN_PROCESS, reads it back, dispatches it and deletes it. The changed properties
 * sit in an in-memory list that is not a column of this row. equals and hashCode use the id, date,
 * user, type and status, but not that list.
 */
package blackboard.platform.user.event;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * User Lifecycle Event
 */
@Table("user_event")
public class UserLifecycleEventImpl extends AbstractIdentifiable implements UserLifecycleEvent
{
  public static final DataType DATA_TYPE = new DataType(UserLifecycleEventImpl.class);

  /**
   * The stored codes line up with the constants in listing order, so UNPROCESSED is stored as U
   * and IN_PROCESS as I; adding or reordering a constant needs a matching change to this list.
   */
  @EnumValueMapping(values = { "U", "I" })
  public static enum Status
  {
    UNPROCESSED,
    IN_PROCESS
  }

  @Column(value = "dtcreated", def = "dateCreated")
  private Calendar _dateCreated;

  @Column(value = "users_pk1", def = "userId")
  @RefersTo(User.class)
  private Id _userId;

  @Column(value = "event_type", def = "eventType")
  private EventType _eventType;

  @Column(value = "status", def = "status")
  private Status _status;

  /**
   * This list has no column mapping, so it is not saved with the row. It is final and
   * getProperties returns it directly, so callers add properties by changing this same list.
   */
  private final List<UserLifecycleEventProperty> _properties = new ArrayList<UserLifecycleEventProperty>();

  /**
   * Create a new UserLifecycleEventImpl object
   */
  public UserLifecycleEventImpl()
  {
    // New events start unprocessed, which is the state the dispatcher task moves out of when it
    // marks a batch IN_PROCESS.
    _status = Status.UNPROCESSED;
  }

  public Status getStatus()
  {
    return _status;
  }

  public void setState(Status status)
  {
    _status = status;
  }

  @Override
  public long getSequenceNumber()
  {
    // The sequence number is the numeric key of the id, so the id must already be set and must be
    // a PkId; otherwise the cast throws.
    return ((PkId) getId()).getKey();
  }

  @Override
  public Calendar getDateCreated()
  {
    return _dateCreated;
  }

  /**
   * @param dateCreated
   */
  public void setDateCreated(Calendar dateCreated)
  {
    _dateCreated = dateCreated;
  }

  @Override
  public Id getUserId()
  {
    return _userId;
  }

  /**
   * @param userId
   */
  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  @Override
  public EventType getEventType()
  {
    return _eventType;
  }

  /**
   * @param eventType
   */
  public void setEventType(EventType eventType)
  {
    _eventType = eventType;
  }

  @Override
  public List<UserLifecycleEventProperty> getProperties()
  {
    return _properties;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    // The superclass check runs first, then each mapped field in turn; the property list is not
    // compared, so events that differ only in their properties count as equal.
    if (!super.equals(o))
    {
      return false;
    }

    UserLifecycleEventImpl that = (UserLifecycleEventImpl) o;

    if (!this.getId().equals(that.getId()))
    {
      return false;
    }
    // The date and user id are compared by calling equals on them, so both must be set; if either
    // is null, a NullPointerException is thrown.
    if (!_dateCreated.equals(that._dateCreated))
    {
      return false;
    }
    if (_eventType != that._eventType)
    {
      return false;
    }
    if (_status != that._status)
    {
      return false;
    }
    if (!_userId.equals(that._userId))
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    // Hashes the same fields that equals compares, each folded in as result * 31 + next, so equal
    // events give equal hashes; all five fields must be non-null.
    result = 31 * result + this.getId().hashCode();
    result = 31 * result + _dateCreated.hashCode();
    result = 31 * result + _userId.hashCode();
    result = 31 * result + _eventType.hashCode();
    result = 31 * result + _status.hashCode();
    return result;
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("**************");
    sb.append("\n");
    sb.append("Event Details: ");
    sb.append("\n");
    sb.append("**************");
    sb.append("\n");
    sb.append("EventType: ");
    sb.append(this.getEventType());
    sb.append("\n");
    sb.append("UserId: ");
    sb.append(this.getUserId());
    sb.append("\n");
    sb.append("Event Status: ");
    sb.append(this.getStatus());
    sb.append("\n");
    // Each property adds one line of the form name:old Property: old:new Property: new.
    for (UserLifecycleEventProperty property : this.getProperties())
    {
      sb.append(property.getProperty());
      sb.append(":old Property: ");
      sb.append(property.getOldValue());
      sb.append(":new Property: ");
      sb.append(property.getNewValue());
      sb.append("\n");
    }
    return sb.toString();
  }
}
