/*
 * Exposes one mapping for link records, built from UserLmsIntegration's annotations and shared by
 * the loader and persister queries.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.integration.UserLmsIntegration;

public class UserLmsIntegrationDbMap
{
  public static final DbObjectMap MAP = AnnotationMappingFactory.getMap(UserLmsIntegration.class);
}
