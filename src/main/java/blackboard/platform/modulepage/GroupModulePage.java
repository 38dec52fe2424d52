/*
 * Presents a group's module page by pairing the group with its layout family. The tab id, title,
 * id and personalizable flag are read live from the group, so later changes to the group show
 * through.
 */
package blackboard.platform.modulepage;

import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.portal.data.LayoutFamily;

public class GroupModulePage
{
  private Group _group;
  private LayoutFamily _layoutFamily;

  public GroupModulePage(Group group, LayoutFamily lf)
  {
    _group = group;
    _layoutFamily = lf;
  }

  public Id getTabId()
  {
    return _group.getTabId();
  }

  public LayoutFamily getLayoutFamily()
  {
    return _layoutFamily;
  }

  public String getTitle()
  {
    return _group.getTitle();
  }

  public Id getGroupId()
  {
    return _group.getId();
  }

  public Group getGroup()
  {
    return _group;
  }

  public boolean isPersonalizable()
  {
    return _group.isCustomizable();
  }
}
