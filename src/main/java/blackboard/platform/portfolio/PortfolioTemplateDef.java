package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * PortfolioTemplate definition - contains the attribute names for the important
 * attributes in PortfolioTemplate.
 * <p>
 * 
 * @see blackboard.platform.portfolio.PortfolioTemplate
 */
public interface PortfolioTemplateDef extends BbObjectDef
{
  /** Portfolio Style Id */
  public static final String PORTFOLIO_STYLE_ID = 
      "portfolioStyleId";

  /** Template name */
  public static final String NAME = "name";

  /** Template title */
  public static final String TITLE = "title";

  /** Template description */
  public static final String DESCRIPTION = "description";

  /** Template instructions */
  public static final String INSTRUCTIONS = "instructions";

  /** Available indicator */
  public static final String AVAILABLE = "available";

  /** Template customizable indicator */
  public static final String PAGE_CUSTOMIZABLE = 
  "pageCustomizable";

  /**
   * Template comment available indicator
   */
  public static final String COMMENT_AVAILABLE = 
  "commentAllowed";

  /** Workcontext id */
  public static final String WORK_CONTEXT_ID = "workContextId";

  /** Tag status style string. */
  public static final String TAGSTATUS_STYLE = 
    "tagStatusStyle";

  /** Tag status build string. */
  public static final String TAGSTATUS_BUILD = 
    "tagStatusBuild";

  /** Tag status benchmark string. */
  public static final String TAGSTATUS_BENCHMARK =
    "tagStatusBenchmark";

  /** Tag status rubric string. */
  public static final String TAGSTATUS_RUBRIC =
    "tagStatusRubric";

  /** Tag status settings string. */
  public static final String TAGSTATUS_SETTINGS =
    "tagStatusSettings";

}
