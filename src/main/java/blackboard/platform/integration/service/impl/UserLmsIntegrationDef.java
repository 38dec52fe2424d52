/*
 * Names the link-record fields used as criteria and query parameter keys, so loader queries and
 * mapped properties agree on spelling.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.BbObjectDef;

public interface UserLmsIntegrationDef extends BbObjectDef
{
  public String USER_ID = "userId";
  public String LMS_INTEGRATION_ID = "lmsIntegrationId";
  public String LMS_USERNAME = "lmsUsername";
  public String SOURCEDID_SOURCE = "sourcedidSource";
  public String SOURCEDID_ID = "sourcedidId";
}
