/*
 * Persists report definitions by reusing the generic identifiable persister with the
 * annotation-derived ReportDefinition mapping. Its constructor also registers permissions under
 * the name ReportDefinition.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.service.ReportDefinitionDbPersister;

public class ReportDefinitionDbPersisterImpl extends DefaultIdentifiableDbPersister<ReportDefinition> implements ReportDefinitionDbPersister
{
  public ReportDefinitionDbPersisterImpl()
  {
    super(AnnotationMappingFactory.getMap(ReportDefinition.class), false);
    initPermissions("ReportDefinition");
  }

}
