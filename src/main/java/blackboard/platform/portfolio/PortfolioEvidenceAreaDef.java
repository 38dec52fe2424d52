/*
 * Property names of PortfolioEvidenceArea, spelled exactly as its getters and setters, so callers
 * can name them by constant.
 */
package blackboard.platform.portfolio;

import blackboard.data.IdentifiableDef;

public interface PortfolioEvidenceAreaDef extends IdentifiableDef
{
   public String EVIDENCE_AREA_ID = "evidenceAreaId";
   
   public String PORTFOLIO_PAGE_ID = "portfolioPageId";
   
   public String DISPLAY_ORDER = "displayOrder";
   
   public String DELETABLE_IND = "deletable";
}
