/*
 * Builds the LmsIntegrationManagerEx callers use: an entitlement-checking implementation by
 * default, or the plain one on request, each created fresh and then passed through
 * TransactionInterfaceFactory keyed on the LmsIntegrationManagerEx interface.
 */
package blackboard.platform.integration.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.integration.service.impl.LmsIntegrationManagerImpl;
import blackboard.platform.integration.service.impl.LmsIntegrationManagerWithEntitlements;

/**
 * Factory for getting LmsIntegrationManagerEx instances.
 *
 */
public class LmsIntegrationManagerExFactory
{

  /**
   * The no-argument form always checks entitlements, which is the path IntegrationUtils takes when
   * it looks up integrations by tab.
   */
  public static LmsIntegrationManagerEx getInstance()
  {
    return getInstance(true);
  }
  
  public static LmsIntegrationManagerEx getInstance(boolean checkEntitlements)
  {
    LmsIntegrationManagerEx manager;
    if(checkEntitlements)
    {
      manager = new LmsIntegrationManagerWithEntitlements();
    }
    else
    {
      manager = new LmsIntegrationManagerImpl();
    }
    
    return TransactionInterfaceFactory.getInstance(
        LmsIntegrationManagerEx.class, manager);
  }

}
