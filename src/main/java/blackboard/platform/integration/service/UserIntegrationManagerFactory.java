/*
 * Each call builds a new UserIntegrationManagerWithEntitlements, passes it to
 * TransactionInterfaceFactory.getInstance under the UserIntegrationManager interface, and returns
 * what that gives back.
 */
package blackboard.platform.integration.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.integration.service.impl.UserIntegrationManagerWithEntitlements;

public class UserIntegrationManagerFactory
{
  public static UserIntegrationManager getInstance()
  {
    return TransactionInterfaceFactory.getInstance(UserIntegrationManager.class,
        new UserIntegrationManagerWithEntitlements());
  }
}
