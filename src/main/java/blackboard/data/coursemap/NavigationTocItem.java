/*
 * Ties a CourseToc menu row to the tool behind it. CourseTocItem supplies the label, the URLs and
 * the palette behaviour, while this class keeps the NavigationItemControl.
 */
package blackboard.data.coursemap;

import blackboard.data.content.Link;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItemControl;

/**
 * A CourseTocItem that represents a NavigationItemControl linked to a 
 * CourseToc.
 */
public class NavigationTocItem extends CourseTocItem
{
  private NavigationItemControl _nic;
  
  public NavigationTocItem(CourseToc toc, NavigationItemControl nic, 
    String iconUrl, String viewUrl, String editUrl, boolean isAvailable)
  {
    super(toc, iconUrl, viewUrl, editUrl, isAvailable);
    
    _nic = nic;
    // Marks the link as TOOL with the NavigationItem id, which dereferences nic, so it must not be
    // null.
    setLinkInfo(Link.ReferredToType.TOOL, _nic.getNavigationItem().getId());
  }

  /**
   * Returns linked NavigationItemControl
   * 
   * @return NavigationItemControl
   */
  public NavigationItemControl getNavigationItemControl()
  {
    return _nic;
  }
}
