package blackboard.platform.listmanager;

import blackboard.persist.Id;

import java.util.Calendar;
import java.util.List;

/**
 * Interface representing a list of recipients.
 */
public interface RecipientList
{
  /**
   * Gets the id for this RecipientList instance.
   *
   * @return The id for this RecipientList instance.
   */
  public Id getId();

  /**
   * Gets the id of the list definition.
   *
   * @return The id of the list definition
   */
  public Id getParentListDefinitionId();

  /**
   * Gets list instance name, used as display identifier.
   *
   * @return The name of the list instance
   */
  public String getName();

  /**
   * Gets list instance description, a richer display identifier.
   *
   * @return The list description
   */
  public String getDescription();

  /**
   * Gets recipients.
   *
   * @return The recipients
   */
  public List<Recipient> getRecipients();

  /**
   * Gets the date the recipient list instance was loaded.
   *
   * @return The timestamp.
   */
  public Calendar getTimestamp();
}
