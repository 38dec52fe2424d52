package blackboard.data.usercolumnaccess.service;

import blackboard.data.usercolumnaccess.UserColumnAccess;

import java.util.List;

/**
 * Gives the settings of the user columns and their titles.
 */
public interface UserColumnAccessManager
{
  /**
   * The settings of all user columns, in display order.
   */
  public List<UserColumnAccess> loadAllSortedByDisplaySeq();

  /**
   * The title shown for a user column.
   */
  public String getDisplayText(String columnName);
}
