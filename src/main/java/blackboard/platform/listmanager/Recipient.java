package blackboard.platform.listmanager;

import blackboard.persist.Id;

/**
 * <p/>
 * A member of a notification recipient list instance.
 */
public interface Recipient
{
  /**
   * Gets id for this recipient instance.
   *
   * @return the recipient id.
   */
  public Id getId();

  /**
   * Gets user id from database identifying user to receive correspondence.
   *
   * @return the user identifiers from the database to receive correspondence
   */
  public Id getUserId();

  /**
   * Gets course id from the database.
   *
   * @return the course id from the database.
   */
  public Id getCourseId();

  /**
   * Gets email address for notification correspondence.
   *
   * @return the email recipient address.
   */
  public String getEmailAddress();

  /**
   * Gets the id of parent RecipientList.
   *
   * @return The parent list id
   */
  public Id getParentListId();

}
