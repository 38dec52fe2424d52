/*
 * Property names for PortfolioPageEvidenceAreaTemplateLink, matching its getters and setters.
 */
package blackboard.platform.portfolio;

import blackboard.data.IdentifiableDef;

public interface PortfolioPageEvidenceAreaLinkDef extends IdentifiableDef
{
   public static final String EVIDENCE_AREA_TEMPLATE_ID = "evidenceAreaTemplateId";
   
   public static final String PORTFOLIO_PAGE_TEMPLATE_ID = "portfolioPageTemplateId";
   
   public static final String DISPLAY_ORDER = "displayOrder";
   
   /**
    * editableInd is a String property there, defaulting to "Y", not a boolean.
    */
   public static final String EDITABLE_IND = "editableInd";
}
