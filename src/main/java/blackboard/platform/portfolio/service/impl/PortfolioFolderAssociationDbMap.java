/*
 * Builds, once at class load, the shared map that stores PortfolioFolderAssociation objects in the
 * prtfl_folder_association table. Each row links one portfolio to one portfolio folder by their
 * keys and records a creation date.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioFolder;
import blackboard.platform.portfolio.PortfolioFolderAssociation;

public class PortfolioFolderAssociationDbMap
{
  public static final DbObjectMap MAP;
  
  static
  {
    MAP = new ReflectionObjectMap(PortfolioFolderAssociation.class, "prtfl_folder_association");

    // Only this mapping passes true as the last argument and uses OUTPUT then NONE. The two key
    // mappings below use INPUT for both uses and false.
    MAP.addMapping(new IdMapping("id", PortfolioFolderAssociation.DATA_TYPE, "pk1",
                               Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    // Each reference key is typed with the referenced class's DATA_TYPE (Portfolio,
    // PortfolioFolder), not the association's own.
    MAP.addMapping(new IdMapping("portfolioId", Portfolio.DATA_TYPE, "prtfl_pk1",
                               Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("portfolioFolderId", PortfolioFolder.DATA_TYPE, "prtfl_folder_pk1",
                               Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new DateCreatedMapping());
  }
}
