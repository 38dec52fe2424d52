/*
 * Maps PortfolioPass objects onto rows of the prtfl_pass table, built once by the static block
 * into the shared MAP. Each mapping ties a bean property name to a column whose name comes from
 * the nested PortfolioPassDbColumns enum, so a column name is changed in one place only.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.CalendarMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioPass;

public class PortfolioPassDbMap
{
  
  /**
   * Filled completely by the static initializer before any caller can read it, with eight mappings
   * in all.
   */
  public static final DbObjectMap MAP;
  
  
  static
  {
    MAP = new ReflectionObjectMap(PortfolioPass.class, "prtfl_pass");
    // The key mapping is the only one here that passes OUTPUT and NONE rather than INPUT and
    // INPUT, and the only one with true as its last flag.
    MAP.addMapping(new IdMapping("id", PortfolioPass.DATA_TYPE, PortfolioPassDbColumns.PK1.getName(), Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    // The portfolio link is stored in prtfl_pk1 as an Id typed with Portfolio.DATA_TYPE.
    MAP.addMapping(new IdMapping("portfolioId", Portfolio.DATA_TYPE, PortfolioPassDbColumns.PRTFL_PK1.getName(), Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("passwordInd", PortfolioPassDbColumns.PASSWORD_IND.getName(), Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("password", PortfolioPassDbColumns.PASSWORD.getName(), Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("emailAddresses", PortfolioPassDbColumns.EMAIL_ADDRESSES.getName(), Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("title", PortfolioPassDbColumns.TITLE.getName(), Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new CalendarMapping("expireDate", PortfolioPassDbColumns.EXPIRE_DATE.getName(), Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new CalendarMapping("sentDate", PortfolioPassDbColumns.SENT_DATE.getName(), Mapping.Use.INPUT, Mapping.Use.INPUT, false));
  }
  
  public static enum PortfolioPassDbColumns {
    
    PK1("pk1"),
    PRTFL_PK1("prtfl_pk1"),
    TITLE("title"),
    EMAIL_ADDRESSES("email_addresses"),
    SENT_DATE("sent_date"),
    PASSWORD("password"),
    PASSWORD_IND("password_ind"),
    EXPIRE_DATE("expire_date");
    
    
    /**
     * Holds the raw column text, and getName returns this same value; the mappings above read it
     * through getName.
     */
    public final String name;
    
    
    PortfolioPassDbColumns(String iColumnName)
    {
      name = iColumnName;
    }
    
    
    public String getName()
    {
      return name;
    }
  }

}
