/*
 * Builds the static object/relational map from TabInstitutionRole to the tab_institution_roles
 * table. It links each row's pk1 to a tab id and a portal role id. The static block fills the map
 * once, during class initialization.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabInstitutionRole;
import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * Object/Relational map for TabInstitutionRole so that it will map to the
 * tab_institution_roles table in the database.
 *
 * @deprecated
 */
@Deprecated
public class TabInstitutionRoleDbMap
{

  /**
   * One shared map; the loader builds its queries from this instance.
   */
  @SuppressWarnings("deprecation")
  public static DbObjectMap MAP = new DbBbObjectMap(TabInstitutionRole.class, "tab_institution_roles");

  static
    {
    // pk1 becomes the id, with uses OUTPUT and NONE; the two link columns below use INPUT for
    // both.
    MAP.addMapping(new DbIdMapping("id",
                                   TabInstitutionRole.DATA_TYPE,
                                   "pk1",
                                   DbMapping.Use.OUTPUT,
                                   DbMapping.Use.NONE,
                                   true));

    // tab_pk1 is read as an Id of Tab.DATA_TYPE. Loaders filter on it by the name TabId.
    MAP.addMapping(new DbIdMapping("TabId",
                                   Tab.DATA_TYPE,
                                   "tab_pk1",
                                   DbMapping.Use.INPUT,
                                   DbMapping.Use.INPUT,
                                   false));

    // The column is named for institution roles, but the property is PortalRoleId and ids are
    // typed PortalRole.DATA_TYPE.
    MAP.addMapping(new DbIdMapping("PortalRoleId",
                                   PortalRole.DATA_TYPE,
                                   "institution_roles_pk1",
                                   DbMapping.Use.INPUT,
                                   DbMapping.Use.INPUT,
                                   false));
    }
}
