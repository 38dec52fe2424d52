/*
 * Builds one UserMappingManager through TransactionInterfaceFactory from a UserMappingManagerImpl
 * when the class loads, and getInstance returns that same object to every caller.
 */
package blackboard.platform.user.mapping.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.user.mapping.service.impl.UserMappingManagerImpl;

/**
 * Factory for UserMappingManager.
 */
public class UserMappingManagerFactory
{
  private static final UserMappingManager _instance = TransactionInterfaceFactory
      .getInstance(UserMappingManager.class, new UserMappingManagerImpl());

  public static UserMappingManager getInstance()
  {
    return _instance;
  }
}
