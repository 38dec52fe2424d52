/*
 * Holds two object-to-table mappings that share CategoryRoleAssociation as their data class:
 * GC_MAP targets gateway_categories_roles and CC_MAP targets community_categories_roles. The
 * static block fills both maps with the same three Id fields. They differ only in the category
 * column name and the category data type, so one association class can be stored in either table,
 * depending on which map a persister uses.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.CategoryRoleAssociation;
import blackboard.data.category.CourseCategory;
import blackboard.data.category.OrganizationCategory;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

public class  CategoryRoleAssociationDbMap
{
  public static DbObjectMap GC_MAP = new DbBbObjectMap(CategoryRoleAssociation.class, "gateway_categories_roles");
  public static DbObjectMap CC_MAP = new DbBbObjectMap(CategoryRoleAssociation.class, "community_categories_roles");
  static
  {
    GC_MAP.addMapping(new DbIdMapping("id", CategoryRoleAssociation.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.INPUT, true));
    GC_MAP.addMapping(new DbIdMapping("categoryId", CourseCategory.DATA_TYPE, "gateway_categories_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    GC_MAP.addMapping(new DbIdMapping("portalRoleId", CategoryRoleAssociation.DATA_TYPE, "institution_roles_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    CC_MAP.addMapping(new DbIdMapping("id", CategoryRoleAssociation.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.INPUT, true));
    // Category Ids in this map are typed as OrganizationCategory, whereas GC_MAP types them as
    // CourseCategory.
    CC_MAP.addMapping(new DbIdMapping("categoryId", OrganizationCategory.DATA_TYPE, "community_categories_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    CC_MAP.addMapping(new DbIdMapping("portalRoleId", CategoryRoleAssociation.DATA_TYPE, "institution_roles_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
