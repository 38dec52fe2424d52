/*
 * Property-name constants for the link between a portfolio page and a content area, including the
 * link's display order.
 */
package blackboard.platform.portfolio;

import blackboard.data.IdentifiableDef;

public interface PortfolioContentAreaDef extends IdentifiableDef{
    public static final String CONTENT_AREA_ID = "contentAreaId";
    public static final String PORTFOLIO_PAGE_ID = "portfolioPageId";
    public static final String DISPLAY_ORDER = "displayOrder";
}
