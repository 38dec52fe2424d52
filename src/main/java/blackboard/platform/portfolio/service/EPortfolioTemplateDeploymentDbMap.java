/*
 * Maps the prtfl_tmplt_deployment table to EPortfolioTemplateDeployment, linking one portfolio
 * template to one deployment through foreign keys. The mapping is built once in the static
 * initializer.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.portfolio.EPortfolioTemplate;

public class EPortfolioTemplateDeploymentDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new ReflectionObjectMap(EPortfolioTemplateDeployment.class, "prtfl_tmplt_deployment");
    // The id maps to pk1 and is only read back, while the template and deployment ids map to their
    // key columns for input.
    MAP.addMapping(new IdMapping("id", EPortfolioTemplateDeployment.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    MAP.addMapping(new IdMapping("portfolioTemplateId", EPortfolioTemplate.DATA_TYPE, "prtfl_tmplt_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("deploymentId", Deployment.DATA_TYPE, "deployment_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
  }
}
