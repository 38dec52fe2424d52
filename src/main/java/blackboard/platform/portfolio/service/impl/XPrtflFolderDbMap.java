/*
 * Maps XPrtflFolder objects to the prtfl_x_folder table, registering the columns in a static block
 * when the class loads. Each row links an ancestor and a descendant PortfolioFolder id with an
 * integer distance.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.platform.portfolio.PortfolioFolder;
import blackboard.platform.portfolio.XPrtflFolder;

public class XPrtflFolderDbMap
{
  public static final DbBbObjectMap MAP = new DbBbObjectMap(XPrtflFolder.class, "prtfl_x_folder");
  static
  {
    // Both folder ids are typed as PortfolioFolder keys, with INPUT for both uses.
    MAP.addMapping(new IdMapping("ancestorId", PortfolioFolder.DATA_TYPE, "ancestor_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("descendantId", PortfolioFolder.DATA_TYPE, "descendant_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT,
        false));
    MAP.addMapping(new IntegerMapping("distance", "distance", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
  }
}
