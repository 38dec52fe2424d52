/*
 * Reports the SMS provider as integrated exactly when ConnectUtils yields a web service client
 * proxy tool.
 */
package blackboard.platform.telephony.impl;

import blackboard.platform.telephony.SmsInitializeSendException;
import blackboard.platform.telephony.SmsManager;
import blackboard.util.ConnectUtils;

public class SmsManagerImpl implements SmsManager
{
  @Override
  public boolean isSmsProviderIntegrated()
  {
    try
    {
      return ConnectUtils.getWsClientProxyTool() != null;
    }
    catch (SmsInitializeSendException e)
    {
      // A setup failure reported by SmsInitializeSendException means not integrated, so it never
      // reaches the caller.
      return false;
    }
  }
}
