/*
 * Common contract for exchange objects that expose a persistent identifier and a launch URL.
 */
package blackboard.platform.integration.exchange;

import blackboard.persist.Id;
import blackboard.platform.integration.IntegrationException;

public interface ExchangeObject
{

   public Id getId();
   
   public String getLaunchUrl() throws IntegrationException;
   
}
