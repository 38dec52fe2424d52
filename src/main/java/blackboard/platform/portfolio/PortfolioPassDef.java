/*
 * String constants naming the attributes of a portfolio pass, added to the attribute names
 * inherited from BbObjectDef.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * Portfolio Pass definition
 */
public interface PortfolioPassDef extends BbObjectDef
{
    public static final String TITLE = 
        "title";
    
    public static final String EMAIL_ADDRESSES = 
        "emailAddresses";
    
    public static final String PASSWORD = 
        "password";
    
    public static final String SENT_DATE = 
        "sentDate";
    
    public static final String EXPIRE_DATE = 
        "expireDate";
    
    public static final String PASSWORD_IND = 
        "passwordInd";
    
    /**
     * The value is the attribute name portfolioId, not the constant's own name.
     */
    public static final String PRTFL_PK1 = 
        "portfolioId";
}
