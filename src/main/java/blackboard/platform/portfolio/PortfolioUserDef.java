/*
 * Attribute names that pair a portfolio with a user.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * Portfolio User definition
 */
public interface PortfolioUserDef extends BbObjectDef
{
    public static final String PRTFL_PK1 = 
        "portfolioId";

    /**
     * The value is userId, not the constant's own name.
     */
    public static final String USERS_PK1 = 
        "userId";
}
