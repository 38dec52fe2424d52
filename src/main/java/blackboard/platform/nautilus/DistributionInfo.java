package blackboard.platform.nautilus;

import blackboard.persist.Id;

/**
 * Namespace class that encapsulates information about an email message to be sent.
 */
public class DistributionInfo
{
  //
  // Members
  //

  private String _subject;
  private String _message;

  /**
   * Every field may be null; the constructor and setters do no checks.
   */
  private Id _ownerId;

  private String _courseName;
  
  /**
   * Separates several notifications that are merged into one email; most modules can ignore it.
   */
  private Id _notificationId;

  //
  // Methods
  //
  /**
   * Flavor of the constructor
   *
   * @param subject
   * @param message
   * @param ownerId
   * @param courseName
   * @param notificationId
   */
  public DistributionInfo(String subject, String message, Id ownerId, String courseName, Id notificationId)
  {
    _subject = subject;
    _message = message;
    _ownerId = ownerId;
    _courseName = courseName;
    _notificationId = notificationId;
  }

  /**
   * @return The internal structure which stores the unique identifier which will
   * disambiguate multiple unique notifications present in an email message. Most
   * modules should be able to not care about this at all.
   */
  public Id getNotificationId()
  {
    return _notificationId;
  }

  /**
   * Get Method
   *
   * @return subject
   */
  public String getSubject()
  {
    return _subject;
  }

  /**
   * Get Method
   *
   * @return message
   */
  public String getMessage()
  {
    return _message;
  }

  /**
   * Get method.
   * @return id
   */
  public Id getOwnerId()
  {
    return _ownerId;
  }

  /**
   * Get Method.
   * @return course name
   */
  public String getCourseName()
  {
    return _courseName;
  }

  /**
   * 
   * @param notificationId
   */
  public void setNotificationId(Id notificationId)
  {
    _notificationId = notificationId;
  }

  public void setSubject(String subject)
  {
    _subject = subject;
  }

  public void setMessage(String message)
  {
    _message = message;
  }

  public void setOwnerId(Id ownerId)
  {
    _ownerId = ownerId;
  }

  public void setCourseName(String courseName)
  {
    _courseName = courseName;
  }
}
