/*
 * Supplies an LmsIntegrationManager backed by a new entitlement-checking implementation on each
 * call, passed through TransactionInterfaceFactory; LmsProviderFactory uses it to resolve
 * integrations.
 */
package blackboard.platform.integration.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.integration.service.impl.LmsIntegrationManagerWithEntitlements;

/**
 * Factory for supplying an instance of LmsIntegrationManager.
 *
 */
public class LmsIntegrationManagerFactory
{

  public static LmsIntegrationManager getInstance()
  {
    return TransactionInterfaceFactory.getInstance(
        LmsIntegrationManager.class, new LmsIntegrationManagerWithEntitlements());
  }

}
