package blackboard.data.category;

import blackboard.data.BbObjectDef;

/**
 * Created from {@link blackboard.data.category.CategoryRoleAssociation}.
 */
public interface CategoryRoleAssociationDef extends BbObjectDef
{
  /**
   * Database id of the category restricted to each role
   */
  public static final String CATEGORY_ID = "categoryId";

  /**
   * The Portal Role object.
   */
  public static final String PORTAL_ROLE = "portalRole";

  /**
   * Database id of the portal role for which the association is made
   */
  public static final String PORTAL_ROLE_ID = "portalRoleId";

}
