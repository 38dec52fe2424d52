/*
 * Maps PortfolioRole objects onto the prtfl_portal_role table, where each row links a portfolio
 * key to a portal role key, with column names kept in the nested enum.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.PortfolioRole;

public class PortfolioRoleDbMap
{

  public static final DbObjectMap MAP;


  static
  {
    MAP = new ReflectionObjectMap(PortfolioRole.class, "prtfl_portal_role");
    // pk1 is the only mapping with OUTPUT, NONE and a true last flag, while both link columns use
    // INPUT for the two uses.
    MAP.addMapping(new IdMapping("id", PortfolioRole.DATA_TYPE, PortfolioRoleDbColumns.PK1.getName(), Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    MAP.addMapping(new IdMapping("portfolioId", PortfolioRole.DATA_TYPE, PortfolioRoleDbColumns.PRTFL_PK1.getName(), Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("roleId", PortfolioRole.DATA_TYPE, PortfolioRoleDbColumns.PORTAL_ROLE_PK1.getName(), Mapping.Use.INPUT, Mapping.Use.INPUT, false));
  }

  public static enum PortfolioRoleDbColumns {

    PK1("pk1"),
    PRTFL_PK1("prtfl_pk1"),
    PORTAL_ROLE_PK1("portal_role_pk1");


    public final String name;


    PortfolioRoleDbColumns(String iColumnName)
    {
      name = iColumnName;
    }


    public String getName()
    {
      return name;
    }
  }

}
