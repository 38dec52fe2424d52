package blackboard.platform.contentsystem.service;

import blackboard.platform.BbServiceManager;

public class ContentSystemServiceExFactory
{
  /**
   * Retrieve an instance of the ContentSystemServiceEx object
   * @return an instance of the service impl
   */
  public static final ContentSystemServiceEx getInstance()
  {
    // Looks up the base ContentSystemService key, so the cast fails unless that service also
    // implements ContentSystemServiceEx.
    return (ContentSystemServiceEx) BbServiceManager.safeLookupService(ContentSystemService.class);
  }
}
