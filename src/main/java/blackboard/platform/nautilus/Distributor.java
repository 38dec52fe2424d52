package blackboard.platform.nautilus;

import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.util.StringUtil;

import java.util.Collection;
import java.util.Set;

/**
 * Top-level interface for interfaces that intend to take information from Nautlius
 * (having been filtered by users' preferences of course) and send it on to the appropriate 
 * place.
 */
public interface Distributor
{
  
  /**
   * Way that the Distributor receives information from its provider.
   */
  public enum DeliveryMechanism
  {
    PUSH,
    
    PULL
  }
  
  /**
   * A unique token type that identifies this distributor from other distributors. 
   * Often used by Nautilus clients that want to identify a particular type of 
   * distributor.
   */
  public class Key
  {
    /**
     * Never null or empty once built, because the constructor throws first.
     */
    private String _name;
    
    /**
     * Creates a unique identifiers for a particular notification type that needs 
     * to be different from other notifications types.
     *  
     * @param name
     */
    public Key(String name)
    {
      if (StringUtil.notEmpty(name))
      {
        _name = name;
      } else
      {
        // An empty name is rejected, so equals can call toExternalString without a null check.
        throw new IllegalArgumentException("Empty value passed to construct notification key.");
      }
    }

    /**
     * Returns the text value used to construct this as-is
     */
    public String toExternalString()
    {
      return _name;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object)
    {
      boolean isEqual = false;
      if (this == object)
      {
        isEqual = true;
      } else if (object instanceof Key)
      {
        Key item = (Key) object;
        isEqual = item.toExternalString().equals(this.toExternalString());
      }
      return isEqual;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
      return toExternalString().hashCode();
    }
  }
  
  /**
   * All of the distinguishing characteristics qualities of a notification 
   * that are used when moving it between Distributors.
   */
  public interface NotificationCharacteristics
  {
    /**
     * 
     * @return The maximum message length that can be processed before this notification type cuts it off.
     */
    public int getMaxMessageLength();
    
    /**
     * 
     * @return The maximum message subject length. That is before the notification type cuts it off.
     */
    public int getMaxSubjectLength();
    
    /**
     * 
     * @return The DeliveryMechanism asssociated with this particular Notification Method
     */
    public DeliveryMechanism getDeliveryMechanism();
    
  }
  
  /**
   * Returns the identifier that distinguishes the current Distributor from 
   * other Distributors present in the system.
   *
   * @return Key
   */
  public Key getKey();
  
  /**
   * Hands a notification to this Distributor for delivery to the given recipients.
   *
   * @param distInfo
   * @param recipients
   * @return Collection  an array of tokens that correspond to ones handed into the parameter
   * @throws DistributionException
   */
  public Collection<Id> postNotification(DistributionInfo distInfo, Set<Id> recipients)  throws DistributionException;
  
  /**
   * Returns the characteristics of the notifications this Distributor handles.
   *
   * @return characteristics
   */
  public NotificationCharacteristics getCharacteristics();

  /**
   * Returns what the notification settings need to know about this Distributor.
   *
   * @return characteristics
   */
  public DistributorCharacteristics getDistributorCharacteristics();

  /**
   * Returns null when this Distributor can deliver to the given user, otherwise a text telling
   * why not (possibly empty).
   *
   * @param userId
   */
  public String isEnabledForUser(Id userId);

  /**
   * Returns whether this Distributor supports notifications of the given source and event type.
   */
  public boolean isNotificationAvailable(String sourceType, String eventType, Id userId, NotificationMethodSetting.ContextType contextType);
}
