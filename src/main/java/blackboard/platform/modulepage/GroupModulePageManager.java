/*
 * Declares lookup, creation, editing and deletion of group module pages. Only createPage is marked
 * to run in a transaction.
 */
package blackboard.platform.modulepage;

import blackboard.data.course.Group;
import blackboard.db.Transaction;
import blackboard.persist.Id;

public interface GroupModulePageManager
{
  public GroupModulePage getPageByGroup(Group group);

  @Transaction
  public GroupModulePage createPage(Group group);

  public void editPageProperties(GroupModulePage page);

  public void deletePageByTabId(Id tabId);
}
