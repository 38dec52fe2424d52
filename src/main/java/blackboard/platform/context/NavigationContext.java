package blackboard.platform.context;

import blackboard.data.navigation.NavigationItem;
import blackboard.persist.Id;
import blackboard.platform.workctx.WorkContextInfo;

import java.util.List;

/**
 * The navigation part of a context: tab, work context and navigation bridge.
 */
public interface NavigationContext
{
  public List<NavigationItem> getNavigationBridgeList();

  public WorkContextInfo getWorkContext();

  public Id getTabId();

  public Id getTabTabGroupId();
}
