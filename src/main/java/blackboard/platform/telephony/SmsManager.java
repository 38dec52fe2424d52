package blackboard.platform.telephony;

/**
 * Sending of text and voice messages through the telephony provider.
 */
public interface SmsManager
{
  /**
   * @return whether the provider's tool is registered, so that messages can be sent
   */
  boolean isSmsProviderIntegrated();
}
