/*
 * Constant names for the properties of PortfolioPage, each value spelled as the matching getter
 * and setter name it.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * Reference to the DB columns names for the Portfolio Page table
 */
public interface PortfolioPageDef extends BbObjectDef
{
    /**
     * Despite the key-style constant name, the value is the portfolioId property, which the
     * PortfolioPage constructor sets to Id.UNSET_ID.
     */
    public static final String PRTFL_PK1 = "portfolioId";
    public static final String PRTFL_PAGE_TMPLT_PK1 = "portfolioPageTemplateId";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String DISPLAY_ORDER = "displayOrder";
    public static final String HEADER_IND = "headerInd";
    public static final String HEADER = "header";
    public static final String HEADER_TYPE = "headerType";
    public static final String FOOTER_IND = "footerInd";
    public static final String FOOTER = "footer";
    public static final String FOOTER_TYPE = "footerType";
}
