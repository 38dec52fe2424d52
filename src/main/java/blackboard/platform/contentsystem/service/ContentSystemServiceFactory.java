package blackboard.platform.contentsystem.service;

import blackboard.platform.BbServiceManager;

public class ContentSystemServiceFactory
{
  /**
   * Retrieve an instance of the ContentSystemService object
   * @return an instance of the service impl
   */
  public static final ContentSystemService getInstance()
  {
    // Same lookup key as ContentSystemServiceExFactory, without the Ex cast.
    return (ContentSystemService) BbServiceManager.safeLookupService(ContentSystemService.class);
  }
}
