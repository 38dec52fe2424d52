/*
 * Names the mapped properties that link a module to an LMS integration.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.BbObjectDef;

public interface ModuleLmsIntegrationDef extends BbObjectDef
{
  public static final String MODULE_ID = "moduleId";

  public static final String LMS_INTEGRATION_ID = "lmsIntegrationId";

}
