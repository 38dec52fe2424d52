/*
 * Hands out one SmsManagerImpl, created when the class loads and shared by every caller.
 */
package blackboard.platform.telephony;

import blackboard.platform.telephony.impl.SmsManagerImpl;

public class SmsManagerFactory
{
  private static final SmsManager INSTANCE = new SmsManagerImpl();

  public static SmsManager getInstance()
  {
    return INSTANCE;
  }
}
