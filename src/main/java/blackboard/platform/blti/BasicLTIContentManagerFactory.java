/*
 * Builds one manager at class load by wrapping the implementation with TransactionInterfaceFactory
 * against the interface, and returns that shared object on every call.
 */
package blackboard.platform.blti;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.blti.impl.BasicLTIContentManagerImpl;

public class BasicLTIContentManagerFactory
{
  private static final BasicLTIContentManager _instance = TransactionInterfaceFactory.getInstance(
      BasicLTIContentManager.class, new BasicLTIContentManagerImpl());

  public static BasicLTIContentManager getInstance()
  {
    return _instance;
  }
}
