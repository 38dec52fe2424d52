/*
 * Names the keys NavigationApplication reads and writes in its attribute map; its constructor
 * seeds defaults for most of them, but not COURSE_ENABLED_STATE, ORG_ENABLED_STATE, TREE_ICON or
 * TYPE.
 */
package blackboard.data.navigation;

import blackboard.data.BbObjectDef;

public interface NavigationApplicationDef extends BbObjectDef {
    /**
     * The three mask keys hold Mask objects with one bit per level (SYSTEM 1, COURSE 2, ORG 4,
     * COURSE_GROUP 8, ORG_GROUP 16), so a value of 6 reads true for course and org only.
     */
    public static final String ALLOW_GUEST_MASK = "AllowGuestMask";
    public static final String ALLOW_OBSERVER_MASK = "AllowObserverMask";
    public static final String APPLICATION = "Application";
    public static final String CAN_ALLOW_GUEST = "CanAllowGuest";
    public static final String CAN_ALLOW_OBSERVER = "CanAllowObserver";
    public static final String CAN_CONFIGURE = "CanConfigure";
    public static final String CAN_RELABEL = "CanRelabel";
    public static final String CONFIGURE_URL = "ConfigureUrl";
    public static final String COURSE_ENABLED_STATE = "CourseEnabledState";
    public static final String DESCRIPTION = "Description";
    public static final String IS_ENABLED_MASK = "IsEnabledMask";
    public static final String IS_RELABELED = "IsRelabeled";
    public static final String LABEL = "Label";
    public static final String LARGE_ICON = "LargeIcon";
    public static final String NAME = "Name";
    public static final String ORG_ENABLED_STATE = "OrgEnabledState";
    /**
     * NavigationApplication picks its bundle from these: a set plug-in ID wins, and the proxy tool
     * ID is checked only while the plug-in ID is UNSET_ID.
     */
    public static final String PLUG_IN_ID = "PlugInId";
    public static final String PROXY_TOOL_ID = "ProxyToolId";
    public static final String SMALL_ICON = "SmallIcon";
    public static final String TREE_ICON = "TreeIcon";
    public static final String TYPE = "Type";
    public static final String USE_SSL = "UseSsl";

    // tool level flags
    public static final String IS_SYS_TOOL = "IsSysTool";
    public static final String IS_CRS_TOOL = "IsCrsTool";
    public static final String IS_ORG_TOOL = "IsOrgTool";
    // flag to indicate group tools
    public static final String IS_GRP_TOOL = "IsGrpTool";
}
