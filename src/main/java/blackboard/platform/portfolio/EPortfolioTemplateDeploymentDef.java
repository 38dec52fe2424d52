/*
 * Property-name constants for linking a portfolio template to a deployment, added to those of
 * BbObjectDef.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

public interface EPortfolioTemplateDeploymentDef
  extends BbObjectDef
{
  public static final String PORTFOLIO_TEMPLATE_ID = "portfolioTemplateId";
  public static final String DEPLOYMENT_ID = "deploymentId";
}
