package blackboard.platform.nautilus.service.internal;

import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.service.DiscoveryManager;

public interface InternalDiscoveryManager extends DiscoveryManager
{
  enum BlitzDataType
  {
    CONTENT("content"), ENROLLMENT("enrollment"), CONTENT_AND_ENROLLMENT("content_and_enrollment");

    private String _name;

    BlitzDataType(String name)
    {
      _name = name;
    }

    public String getName()
    {
      return _name;
    }

    /**
     * Matches the lower-case name, not the enum constant name; returns null when nothing matches,
     * including for null input.
     */
    public static BlitzDataType fromName(String name)
    {
      for (BlitzDataType type : BlitzDataType.values())
      {
        if (type.getName().equals(name))
        {
          return type;
        }
      }

      return null;
    }
  };

  /**
   * @param useQueueForAdd if true, notifications that are posted to this manager will be submitted using the 
   * discovery queue.   If false, notifications will be processed immediately upon submission.
   */
  public void setUseQueueForAdd(boolean useQueueForAdd);

  /**
   * @return Returns true if the queue is enabled for notifications, false otherwise.
   */
  public boolean isQueueEnabled();

  /**
   * This method processes notifications, resetting their notification recipients in a blitz fashion, as driven by the given blitz config.
   */
  public void processNotificationBlitz(NautilusBlitzConfig nautilusBlitzConfig) throws Exception;

  /**
   * This method initializes the blitz process with the given blitz config and starts the blitz job.
   */
  public void initiateNotificationBlitz(NautilusBlitzConfig nautilusBlitzConfig) throws Exception;
}
