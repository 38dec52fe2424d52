/*
 * Each call creates a new UserIntegrationManagerWithEntitlements and returns what
 * TransactionInterfaceFactory gives for it under the UserIntegrationManagerEx interface.
 */
package blackboard.platform.integration.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.integration.service.impl.UserIntegrationManagerWithEntitlements;

public class UserIntegrationManagerExFactory
{
  public static UserIntegrationManagerEx getInstance()
  {
    return TransactionInterfaceFactory.getInstance(UserIntegrationManagerEx.class,
        new UserIntegrationManagerWithEntitlements());
  }
}
