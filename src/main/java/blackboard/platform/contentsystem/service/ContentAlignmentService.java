/*
 * Platform service whose only job is handing out the alignment manager wrapper.
 */
package blackboard.platform.contentsystem.service;

import blackboard.platform.CorePlatformService;

public interface ContentAlignmentService extends CorePlatformService
{
  AlignmentManagerWrapper getAlignmentManagerWrapper();
}
