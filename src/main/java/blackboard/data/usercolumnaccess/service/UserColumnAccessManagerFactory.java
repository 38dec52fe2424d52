/*
 * Holds one manager, created when the class loads, and returns that same instance on every call.
 */
package blackboard.data.usercolumnaccess.service;

import blackboard.data.usercolumnaccess.service.impl.UserColumnAccessManagerImpl;

public class UserColumnAccessManagerFactory
{
  private static final UserColumnAccessManager INSTANCE = new UserColumnAccessManagerImpl();

  public static UserColumnAccessManager getInstance()
  {
    return INSTANCE;
  }
}
