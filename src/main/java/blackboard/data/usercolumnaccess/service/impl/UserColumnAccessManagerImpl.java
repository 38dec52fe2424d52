/*
 * Loads the user column settings through a generic DAO, sorts them by display sequence, and looks
 * up a column's title in the user_column_access bundle by its title key.
 */
package blackboard.data.usercolumnaccess.service.impl;

import blackboard.data.usercolumnaccess.UserColumnAccess;
import blackboard.data.usercolumnaccess.service.UserColumnAccessManager;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserColumnAccessManagerImpl implements UserColumnAccessManager
{
  private final SimpleDAO<UserColumnAccess> _dao = new SimpleDAO<UserColumnAccess>(UserColumnAccess.class);

  public List<UserColumnAccess> loadAllSortedByDisplaySeq()
  {
    // Sorts a new list built from the loaded columns, so the DAO's own list is not reordered.
    List<UserColumnAccess> columns = new ArrayList<UserColumnAccess>(_dao.loadAll());
    Collections.sort(columns, new Comparator<UserColumnAccess>()
    {
      public int compare(UserColumnAccess a, UserColumnAccess b)
      {
        // Integer.compare avoids the overflow of subtracting sequences; equal sequences keep load
        // order because Collections.sort is stable.
        return Integer.compare(a.getDisplaySeq(), b.getDisplaySeq());
      }
    });
    return columns;
  }

  public String getDisplayText(String columnName)
  {
    return BundleManagerFactory.getInstance().getBundle("user_column_access").getString(UserColumnAccess.getTitleKey(columnName));
  }
}
