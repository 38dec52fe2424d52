/*
 * Creates one transaction-wrapped domain-config manager when the class loads and hands that same
 * instance to every caller.
 */
package blackboard.platform.blti;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.blti.impl.BasicLTIDomainConfigManagerImpl;

public class BasicLTIDomainConfigManagerFactory
{
  private static final BasicLTIDomainConfigManager _instance = TransactionInterfaceFactory.getInstance(
      BasicLTIDomainConfigManager.class, new BasicLTIDomainConfigManagerImpl());

  public static BasicLTIDomainConfigManager getInstance()
  {
    return _instance;
  }
}
