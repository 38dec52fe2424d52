package blackboard.data.user;

import blackboard.data.BbObjectDef;

/**
 * The definition interface for all UserRole data objects.
 */
public interface UserRoleDef extends BbObjectDef
{

  /**
   * A string value that represents the ID of the data source.
   */
  public static final String DATA_SOURCE_ID = "DataSourceId";

  /**
   * The user's identifier.
   */
  public static final String USER_ID = "UserId";

  /**
   * A portal role id.
   */
  public static final String PORTAL_ROLE_ID = "PortalRoleId";

  /**
   * A user.
   */
  public static final String USER = "User";

  /**
   * An integer that represents the row status.
   */
  public static final String ROW_STATUS = "RowStatus";

}
