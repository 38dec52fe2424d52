package blackboard.persist.navigation;

import blackboard.data.navigation.NavigationItem;

/**
 * An extension (blackboard.platform.navigationRuleManager) that decides which navigation items
 * are offered; the navigation item loader drops every item a registered manager rejects.
 */
public interface NavigationRuleManager
{
  /**
   * @return false to hide the item
   */
  public boolean passesFilter(NavigationItem item);
}
