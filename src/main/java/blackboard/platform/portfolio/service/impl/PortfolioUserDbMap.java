/*
 * Maps PortfolioUser objects to the prtfl_user table, which links a user to a portfolio. The enum
 * holds the three column names and the static block builds the shared map from them once, when the
 * class loads. PortfolioUserDbPersisterImpl uses this map for writes, deletes by id and deletes by
 * user and portfolio.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioUser;

/**
 * This is the DbObjectMap of PORTFOLIO_USER.  This Support class provides the mapping of 
 * column names to attribute names for persisting in the database.
 */

public class PortfolioUserDbMap
{
	
	/**
	 * Columns of PORTFOLIO_USER table.
	 */
	public enum PortfolioUserDbColumns
	{
	    PK1("pk1"),
	    PRTFL_PK1("prtfl_pk1"),
	    USERS_PK1("users_pk1"),;
        
	    
	    /**
	     * Exposed both as a public final field and through getName; the map below reads the field
	     * directly.
	     */
	    public final String name;
        private PortfolioUserDbColumns(String iColumnName) { name = iColumnName; }
        public String getName() { return name; }
	    
	}
	public static final DbObjectMap MAP;
	static
	{
		MAP = new ReflectionObjectMap(PortfolioUser.class, "prtfl_user");
		// Only the key has OUTPUT and NONE; the two foreign keys are written and matched as plain
		// inputs.
		MAP.addMapping(new IdMapping("id", PortfolioUser.DATA_TYPE, PortfolioUserDbColumns.PK1.name, Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
		MAP.addMapping(new IdMapping("portfolioId", Portfolio.DATA_TYPE, PortfolioUserDbColumns.PRTFL_PK1.name, Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		MAP.addMapping(new IdMapping("userId", User.DATA_TYPE, PortfolioUserDbColumns.USERS_PK1.name, Mapping.Use.INPUT, Mapping.Use.INPUT, false));
	}
}
