/*
 * Looks up the registered content alignment service through the service manager and casts it to
 * its interface.
 */
package blackboard.platform.contentsystem.service;

import blackboard.platform.BbServiceManager;

public class ContentAlignmentServiceFactory {

  public static final ContentAlignmentService getInstance() {
    return (ContentAlignmentService) BbServiceManager.safeLookupService(ContentAlignmentService.class);
  }
}
