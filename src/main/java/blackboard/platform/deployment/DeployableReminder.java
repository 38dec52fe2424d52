package blackboard.platform.deployment;

/**
 * Holds what is needed to send one reminder. DeploymentReminder implements it and always asks for
 * deployment contacts to be notified.
 */
public interface DeployableReminder
{
  /**
   * Gets the from address to use in the message sent to recipients.
   */
  String getFromAddress();

  /**
   * Gets the subject to use in the message sent to recipients.
   */
  String getSubject();

  /**
   * Returns the message formatted for the specific reminder type.
   *
   * @return The content formatted for the reminder type.
   */
  String getFormattedMessage();

  /**
   * Provides a link to the instrument for the email message.
   */
  String getInstLinkMessage();

  /**
   * True if the reminder should notify deployment contacts of activities.
   * @return boolean
   */
  boolean isNotifyDeploymentContacts();

}
