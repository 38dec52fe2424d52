package blackboard.platform.user.event;

import blackboard.data.Identifiable;
import blackboard.persist.Id;

import java.util.Calendar;
import java.util.List;

/**
 * A change to a user, queued until the UserLifecycleEventDispatcherTask hands it to the
 * registered listeners.
 */
public interface UserLifecycleEvent extends Identifiable
{
  public long getSequenceNumber();

  public Calendar getDateCreated();

  public Id getUserId();

  public EventType getEventType();

  /**
   * @return the properties that changed, with their old and new values
   */
  public List<UserLifecycleEventProperty> getProperties();
}
