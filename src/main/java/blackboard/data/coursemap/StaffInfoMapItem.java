/*
 * Wraps a StaffInfo as a course-menu item. MapItemUtil derives the title from the StaffInfo, and
 * the view and edit URLs from its id and the course id. The link target is the StaffInfo id.
 */
package blackboard.data.coursemap;

import blackboard.data.content.Link;
import blackboard.data.content.StaffInfo;
import blackboard.data.coursemap.impl.MapItemUtil;
import blackboard.persist.Id;

/**
 * MapItem that represents a StaffInfo
 */
public class StaffInfoMapItem extends MapItem
{
  private StaffInfo _staffInfo;

  public StaffInfoMapItem(StaffInfo stfInfo, boolean isAvailable, Id courseId)
  {
    // Folders get the open-folder icon and staff entries get the user icon. The lesson flag is
    // always false.
    super(MapItemUtil.getStaffInfoTitle(stfInfo),
      stfInfo.getIsFolder() ? "/images/ci/icons/folderopen_ti.gif" : "/images/ci/icons/user_ti.gif",
      MapItemUtil.getStaffInfoViewUrl(stfInfo.getId(), courseId),
      MapItemUtil.getStaffInfoEditUrl(stfInfo.getId(), courseId),
      isAvailable,
      false);
    
    _staffInfo = stfInfo;
    setLinkInfo(Link.ReferredToType.STAFF_INFO, _staffInfo.getId());
  }
  
  public StaffInfo getStaffInfo()
  {
    return _staffInfo;
  }
}
