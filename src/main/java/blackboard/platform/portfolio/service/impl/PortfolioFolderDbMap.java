/*
 * Builds, once at class load, the shared map that stores PortfolioFolder objects in the
 * prtfl_folder table. Each row holds the folder's own key, the key of its parent folder, the
 * owning user's key, its title, and creation and modification dates.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.portfolio.PortfolioFolder;

public class PortfolioFolderDbMap
{
  public static final DbObjectMap MAP;
  
  static
  {
    MAP = new ReflectionObjectMap(PortfolioFolder.class, "prtfl_folder");
    
    MAP.addMapping(new IdMapping("id", PortfolioFolder.DATA_TYPE, "pk1",
                               Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    // The parent key is typed as another PortfolioFolder, so folders nest by pointing at a row in
    // this same table through parent_pk1.
    MAP.addMapping(new IdMapping("parentId", PortfolioFolder.DATA_TYPE, "parent_pk1",
                               Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("userId", User.DATA_TYPE, "users_pk1",
                               Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("title", "title", Mapping.Use.INPUT,
                               Mapping.Use.INPUT, false, true));
    // These two mappings take no arguments, so their column names and values are chosen inside
    // those mapping classes rather than here.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
        
  }
  
}
