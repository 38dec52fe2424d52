/*
 * Loads and deletes TabGroupInstRoles rows, which link tab groups to institution roles. Each query
 * is built on the annotation map under the alias TGI and runs through getDAOSupport. The two
 * loaders filter on tabGroupId or on institutionRoleId, and the delete removes every row for a
 * group.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.TabGroupInstRoles;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

public class TabGroupInstRolesDAO extends SimpleDAO<TabGroupInstRoles>
	{
		private static String TAB_GROUP_INST_ROLES = "TGI";

        /**
         * Returns a new DAO on every call.
         */
        public static TabGroupInstRolesDAO get()
            {
                return new TabGroupInstRolesDAO();
        }

        public TabGroupInstRolesDAO()
            {
                super(TabGroupInstRoles.class);
                getDAOSupport().setPermissionTarget("TabGroupInstRoles");
            }
      
        public DbObjectMap getMap()
          {
            DbObjectMap map = AnnotationMappingFactory.getMap(TabGroupInstRoles.class);
            return map;
          }
        
        public List<TabGroupInstRoles> loadByTabGroupId(Id tabGroupId)
		{
			SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_GROUP_INST_ROLES);
	        Criteria crit = q.getCriteria();
            CriterionBuilder activityBuilder = crit.createBuilder();
            // Filters on the tabGroupId property, so all role links of the given group are
            // returned.
            crit.add(activityBuilder.equal("tabGroupId", tabGroupId));
            List<TabGroupInstRoles> tabGroupInstRoles = getDAOSupport().loadList( q );
	        return tabGroupInstRoles;
		}
        
        
        public List<TabGroupInstRoles> loadByInstRoleId(Id institutionRoleId)
		{
			SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_GROUP_INST_ROLES);
	        Criteria crit = q.getCriteria();
            CriterionBuilder activityBuilder = crit.createBuilder();
            // Filters on institutionRoleId, so all group links of the given role are returned.
            crit.add(activityBuilder.equal("institutionRoleId", institutionRoleId));
            List<TabGroupInstRoles> tabGroupInstRoles = getDAOSupport().loadList( q );
	        return tabGroupInstRoles;
		}
        
        public void deleteByGroupId(Id groupId)
        {
        	SimpleDeleteQuery q = new SimpleDeleteQuery(getMap());
            // Deletes every row whose tabGroupId matches, not just one.
            q.addWhere("tabGroupId", groupId);
            getDAOSupport().delete(q);
        }
}
