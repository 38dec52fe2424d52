package blackboard.platform.user.event;

/**
 * A user property changed by a UserLifecycleEvent.
 */
public interface UserLifecycleEventProperty
{
  public String getProperty();

  public String getOldValue();

  public String getNewValue();
}
