/*
 * Declares string constants naming NavigationItem properties, matching getters such as getHref and
 * getFamily that NavigationItemControl calls.
 */
package blackboard.data.navigation;

import blackboard.data.BbObjectDef;

public interface NavigationItemDef extends BbObjectDef
{
  public static final String APPLICATION = "Application";
  public static final String DESCRIPTION = "Description";
  public static final String ENTITLEMENT_UID = "EntitlementUid";
  /**
   * FAMILY holds the parent item's internal handle; loadAncestors follows it upward until it is
   * null, empty or "0".
   */
  public static final String FAMILY = "Family";
  public static final String HREF = "Href";
  public static final String INTERNAL_HANDLE = "InternalHandle";
  /**
   * NavigationItemControl.isAvailable reads this mask at index 2 for mask type 4, otherwise at
   * index 1.
   */
  public static final String IS_ENABLED_MASK = "IsEnabledMask";
  public static final String LABEL = "Label";
  public static final String LAUNCH_IND = "LaunchInd";
  public static final String NAVIGATION_TYPE = "NavigationType";
  public static final String POSITION = "Position";
  public static final String REDIRECT_URL = "RedirectUrl";
  public static final String SRC = "Src";
  public static final String SUB_GROUP = "SubGroup";
  public static final String USER_LABEL = "UserLabel";
  public static final String COMPONENT_TYPE = "ComponentType";
  public static final String IS_VISIBLE = "IsVisible";
  
}
