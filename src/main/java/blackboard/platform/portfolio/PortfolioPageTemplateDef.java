/*
 * Property names for PortfolioPageTemplate, each value matching its getters and setters; the
 * boolean ones use is-style getters such as isHeaderInd.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

public interface PortfolioPageTemplateDef extends BbObjectDef
{
   // Column names of DB Table PortfolioPageTemplate

   public static final String DESCRIPTION = "description";
   public static final String FOOTER = "footer";
   public static final String FOOTER_IND = "footerInd";
   public static final String FOOTER_TYPE = "footerType";
   public static final String HEADER = "header";
   public static final String HEADER_IND = "headerInd";
   public static final String HEADER_TYPE = "headerType";
   public static final String INSTRUCTIONS = "instructions";
   public static final String DISPLAY_ORDER = "displayOrder";
   /**
    * Refers to the portfolioTemplateId property, which the PortfolioPageTemplate constructor sets
    * to Id.UNSET_ID.
    */
   public static final String PRTFL_TMPLT_PK1 = "portfolioTemplateId";
   public static final String REFLECTION_IND = "reflectionInd";
   public static final String TITLE = "title";
   
   /**
    * Matches isRemovable and setRemovable, whose field defaults to false.
    */
   public static final String REMOVABLE = "removable";

}
