/*
 * Wraps a notification item together with one recipient. The constructor copies the item's fields
 * into this subclass and adds the recipient id, recipient type, group id and a receiver count.
 * equals and hashCode extend the base comparison with these extra fields, so the same item sent to
 * different recipients stays distinct.
 */
package blackboard.platform.nautilus.internal;

import blackboard.persist.Id;

import org.apache.commons.lang.ObjectUtils;

public class ExtendedNotificationItem extends NotificationItem
{
  Id _recipientId = null;
  Id _groupId = null;
  NotificationItemRecipient.Type _recipientType = null;
  
  
  
  
  
  /**
   * Stored exactly as the constructor or setter passes it; no code here derives it.
   */
  int _receiverCount = 0;

  public ExtendedNotificationItem(NotificationItem item,
                                  Id recipientId,
                                  NotificationItemRecipient.Type recipientType,
                                  Id groupId,
                                  int receiverCount)
  {
    // Copies field by field through setters, so any base field not listed here keeps its default
    // on the copy.
    this.setId(item.getId());
    this.setCourseContentId(item.getCourseContentId());
    this.setCourseId(item.getCourseId());
    this.setDataPending(item.getDataPending());
    this.setDateAdded(item.getDateAdded());
    this.setDueDate(item.getDueDate());
    this.setEndDate(item.getEndDate());
    this.setEventType(item.getEventType());
    this.setOwnerUserId(item.getOwnerUserId());
    this.setParentId(item.getParentId());
    this.setSourceId(item.getSourceId());
    this.setSourceType(item.getSourceType());
    this.setStartDate(item.getStartDate());
    this.setTitle(item.getTitle());
    this.setType(item.getType());
    this.setOverrideSettings(item.getOverrideSettings());
    this.setRecipientId(recipientId);
    this.setGroupId(groupId);
    this.setRecipientType(recipientType);
    this._receiverCount = receiverCount;
  }

  public NotificationItemRecipient.Type getRecipientType()
  {
    return this._recipientType;
  }

  public Id getRecipientId()
  {
    return this._recipientId;
  }

  public Id getGroupId()
  {
    return this._groupId;
  }

  public void setRecipientType(NotificationItemRecipient.Type type)
  {
    this._recipientType = type;
  }

  public void setRecipientId(Id _recipientId)
  {
    this._recipientId = _recipientId;
  }

  public void setGroupId(Id _groupId)
  {
    this._groupId = _groupId;
  }

  public int getReceiverCount()
  {
    return _receiverCount;
  }

  public void setReceiverCount(int receiverCount)
  {
    this._receiverCount = receiverCount;
  }

  public boolean equals(Object notificationItem)
  {
    // Base equality is checked first. Only after that must the argument be an
    // ExtendedNotificationItem, so a plain NotificationItem with the same base fields compares
    // unequal.
    boolean isEqual = super.equals(notificationItem);
    if (isEqual)
    {
      if(notificationItem instanceof ExtendedNotificationItem)
      {
        ExtendedNotificationItem item = (ExtendedNotificationItem)notificationItem;
        isEqual = ObjectUtils.equals(_recipientId, item._recipientId) &&
                  ObjectUtils.equals(_groupId, item._groupId) &&
                  ObjectUtils.equals(_recipientType, item._recipientType) &&
                  _receiverCount == item._receiverCount;
      }
      else
      {
        isEqual = false;
      }
    }

    return isEqual;
  }

  @Override
  public int hashCode()
  {
    // The group id is left out of the hash, but equal objects still hash the same because equals
    // compares every field hashed here. ObjectUtils.hashCode gives 0 for null. The receiver count
    // is boxed to an Integer, which hashes to its own value, so a count of 3 adds 3.
    return super.hashCode() + 
           ObjectUtils.hashCode(_recipientId) + 
           ObjectUtils.hashCode(_recipientType) + 
           ObjectUtils.hashCode(_receiverCount);
  }
}
