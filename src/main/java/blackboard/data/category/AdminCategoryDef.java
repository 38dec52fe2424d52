package blackboard.data.category;

import blackboard.data.BbObjectDef;

/**
 * Created from {@link blackboard.data.category.AdminCategory}.
 */
public interface AdminCategoryDef extends BbObjectDef
{
  /**
   * Batch unique id is for customizations for external categories.
   */
  public static final String BATCH_UID = "BatchUid";

  /**
   * The category description
   */
  public static final String DESCRIPTION = "Description";

  /**
   * Id of the external data source, if any, that this category is from.
   */
  public static final String DATA_SOURCE_ID = "DataSourceId";

  /**
   * Front page indicator.
   */
  public static final String FRONTPAGE_IND = "FrontPageInd";

  /**
   * Whether this category is available.
   */
  public static final String IS_AVAILABLE = "IsAvailable";

  /**
   * IsRestricted boolean to determine if category is restricted.
   */
  public static final String IS_RESTRICTED = "IsRestricted";

  /**
   * Parent category id for hierarchy
   */
  public static final String PARENT_ID = "ParentId";

  /**
   * PortalRoles collection that can access the category.
   */
  public static final String PORTAL_ROLES = "PortalRoles";

  /**
   * Row status
   */
  public static final String ROW_STATUS = "RowStatus";

  /**
   * title of category
   */
  public static final String TITLE = "Title";

}
