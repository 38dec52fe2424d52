/*
 * Holds the annotation-derived table mapping for LmsIntegration, shared by the loader, the
 * persister and their queries.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.integration.LmsIntegration;

public class LmsIntegrationDbMap
{
    public final static DbObjectMap MAP = AnnotationMappingFactory.getMap(LmsIntegration.class);
}
