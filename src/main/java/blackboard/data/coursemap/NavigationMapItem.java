/*
 * Wraps a NavigationItemControl as a course-menu item that links to a tool. The view URL is also
 * used as the edit URL, and the link target is the control's NavigationItem id, so nic must not be
 * null.
 */
package blackboard.data.coursemap;

import blackboard.data.content.Link;
import blackboard.data.navigation.NavigationItemControl;

/**
 * A MapItem that represents an item accessible from the NavigationItemControl.
 */
public class NavigationMapItem extends MapItem
{
  private NavigationItemControl _nic;

  public NavigationMapItem(NavigationItemControl nic, String title, String iconUrl, 
    String viewUrl, boolean isAvailable)
  {
    super(title, iconUrl, viewUrl, viewUrl, isAvailable, false);
    _nic = nic;    
    setLinkInfo(Link.ReferredToType.TOOL, _nic.getNavigationItem().getId());
  }
  
  /**
   * @return the NavigationItemControl
   */
  public NavigationItemControl getNavigationItemControl()
  {
    return _nic;  
  }
}
