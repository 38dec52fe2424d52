/*
 * Declares string constants that name each property of a portfolio template, such as its parent,
 * style, text fields and its allow or require flags. These add to the property names inherited
 * from WorkContextAwareDef.
 */
package blackboard.platform.portfolio;

import blackboard.platform.workctx.WorkContextAwareDef;

public interface EPortfolioTemplateDef
  extends WorkContextAwareDef
{
  public static final String PARENT_ID = "parentId";
  public static final String PORTFOLIO_STYLE_ID = "portfolioStyleId";
  public static final String NAME = "name";
  public static final String TITLE = "title";
  public static final String DESCRIPTION = "description";
  public static final String INSTRUCTIONS = "instructions";
  public static final String PUBLIC = "public";
  public static final String AVAILABLE = "available";
  public static final String PAGE_CUSTOMIZABLE = "pageCustomizable";
  /**
   * Holds the same string as COMMENT_ALLOWED, so the two constants name one property.
   */
  public static final String COMMENT_AVAILABLE = "commentAllowed";
  public static final String REFLECTION_REQUIRED = "reflectionRequired";
  public static final String COMMENT_ALLOWED = "commentAllowed";
  public static final String PROXY_DEPLOYMENT_ALLOWED = "proxyDeploymentAllowed";
  public static final String COPY_ALLOWED = "copyAllowed";
  public static final String SELF_EVALUATION_ALLOWED   = "selfEvaluationAllowed";
  public static final String DISCLAIMER_REQUIRED = "disclaimerRequired";
  public static final String INSTRUMENT_KEY = "instrumentKey";
  
  /**
   * A separate group of five property names, one each for the style, build, benchmark, rubric and
   * settings tag status.
   */
  public static final String TAGSTATUS_STYLE = "tagStatusStyle";
  public static final String TAGSTATUS_BUILD = "tagStatusBuild";
  public static final String TAGSTATUS_BENCHMARK = "tagStatusBenchmark";
  public static final String TAGSTATUS_RUBRIC = "tagStatusRubric";
  public static final String TAGSTATUS_SETTINGS = "tagStatusSettings";
}
