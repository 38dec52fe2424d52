package blackboard.platform.security;

import blackboard.platform.BbServiceManager;

/**
 * Factory class for instantiating an
 * implementation of an AccessManagerService.
 *
 */
public class AccessManagerServiceFactory
{
  /**
   * Returns an implementation of AccessManagerService.
   *
   * @return AccessManagerService
   */
  public static AccessManagerService getInstance()
  {
    // This factory holds no instance; each call goes to BbServiceManager, which decides which
    // service object is returned.
    return (AccessManagerService)BbServiceManager.safeLookupService(AccessManagerService.class);
  }
}
