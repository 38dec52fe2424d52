/*
 * Attribute names that pair a portfolio with a role.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * Portfolio Role definition
 */
public interface PortfolioRoleDef extends BbObjectDef
{
    /**
     * The value portfolioId is the same one the pass and user definitions use.
     */
    public static final String PRTFL_PK1 = 
        "portfolioId";

    public static final String PORTAL_ROLE_PK1 = 
        "roleId";
}
