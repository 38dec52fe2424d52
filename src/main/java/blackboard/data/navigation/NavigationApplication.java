package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;

/**
 * Represents an application entry in the application registry.
 */
public class NavigationApplication extends BbObject {
    /**
     * Resource bundle key
     */
    public static final String RESOURCE_BUNDLE = "application";

    /**
     * Every attribute starts with a default so later getters find a value: empty masks, null
     * strings, false flags and unset ids.
     */
    public NavigationApplication() {
        // Each application gets its own Mask instances, so setting bits on one application's mask
        // never changes another's.
        _bbAttributes.setObject(NavigationApplicationDef.ALLOW_GUEST_MASK, new Mask());
        _bbAttributes.setObject(NavigationApplicationDef.ALLOW_OBSERVER_MASK, new Mask());
        _bbAttributes.setString(NavigationApplicationDef.APPLICATION, null);
        _bbAttributes.setBoolean(NavigationApplicationDef.CAN_ALLOW_GUEST, false);
        _bbAttributes.setBoolean(NavigationApplicationDef.CAN_ALLOW_OBSERVER, false);
        _bbAttributes.setBoolean(NavigationApplicationDef.CAN_RELABEL, false);
        _bbAttributes.setBoolean(NavigationApplicationDef.CAN_CONFIGURE, false);
        _bbAttributes.setString(NavigationApplicationDef.CONFIGURE_URL, null);
        _bbAttributes.setString(NavigationApplicationDef.DESCRIPTION, null);
        _bbAttributes.setObject(NavigationApplicationDef.IS_ENABLED_MASK, new Mask());
        _bbAttributes.setBoolean(NavigationApplicationDef.IS_RELABELED, false);
        _bbAttributes.setString(NavigationApplicationDef.LABEL, null);
        _bbAttributes.setString(NavigationApplicationDef.LARGE_ICON, null);
        _bbAttributes.setString(NavigationApplicationDef.NAME, null);
        // Both ids start unset; getLocalizedString uses that state to choose its bundle.
        _bbAttributes.setId(NavigationApplicationDef.PLUG_IN_ID, Id.UNSET_ID);
        _bbAttributes.setId(NavigationApplicationDef.PROXY_TOOL_ID, Id.UNSET_ID);
        _bbAttributes.setString(NavigationApplicationDef.SMALL_ICON, null);
        _bbAttributes.setBoolean(NavigationApplicationDef.USE_SSL, false);

        // tool level flags
        _bbAttributes.setBoolean(NavigationApplicationDef.IS_SYS_TOOL, false);
        // The four tool-level flags are independent; the deprecated type is derived from them.
        _bbAttributes.setBoolean(NavigationApplicationDef.IS_CRS_TOOL, false);
        _bbAttributes.setBoolean(NavigationApplicationDef.IS_ORG_TOOL, false);
        _bbAttributes.setBoolean(NavigationApplicationDef.IS_GRP_TOOL, false);
    }

    /**
     * @return whether this is a system level tool
     */
    public boolean isSystemTool() {
        // getSafeBoolean is used so a missing flag reads as false.
        return _bbAttributes.getSafeBoolean(NavigationApplicationDef.IS_SYS_TOOL);
    }

    /**
     * @return whether this is a course level tool
     */
    public boolean isCourseTool() {
        return _bbAttributes.getSafeBoolean(NavigationApplicationDef.IS_CRS_TOOL);
    }

    /**
     * @return whether this is a org level tool
     */
    public boolean isOrgTool() {
        return _bbAttributes.getSafeBoolean(NavigationApplicationDef.IS_ORG_TOOL);
    }

    /**
     * @return whether this is a group level tool
     */
    public boolean isGroupTool() {
        return _bbAttributes.getSafeBoolean(NavigationApplicationDef.IS_GRP_TOOL);
    }

    /**
     * @param isSysTool
     */
    public void setIsSystemTool(boolean isSysTool) {
        _bbAttributes.setBoolean(NavigationApplicationDef.IS_SYS_TOOL, isSysTool);
    }

    /**
     * @param isCrsTool
     */
    public void setIsCourseTool(boolean isCrsTool) {
        _bbAttributes.setBoolean(NavigationApplicationDef.IS_CRS_TOOL, isCrsTool);
    }

    /**
     * @param isOrgTool
     */
    public void setIsOrgTool(boolean isOrgTool) {
        _bbAttributes.setBoolean(NavigationApplicationDef.IS_ORG_TOOL, isOrgTool);
    }

    /**
     * @param isGroupTool
     */
    public void setIsGroupTool(boolean isGroupTool) {
        _bbAttributes.setBoolean(NavigationApplicationDef.IS_GRP_TOOL, isGroupTool);
    }

    public Mask getAllowGuestMask() {
        // Returns the stored Mask itself, so setting bits on it changes this application.
        return (Mask) _bbAttributes.getObject(NavigationApplicationDef.ALLOW_GUEST_MASK);
    }

    public void setAllowGuestMask(Mask val) {
        _bbAttributes.setObject(NavigationApplicationDef.ALLOW_GUEST_MASK, val);
    }

    public Mask getAllowObserverMask() {
        return (Mask) _bbAttributes.getObject(NavigationApplicationDef.ALLOW_OBSERVER_MASK);
    }

    public void setAllowObserverMask(Mask val) {
        _bbAttributes.setObject(NavigationApplicationDef.ALLOW_OBSERVER_MASK, val);
    }

    /**
     * A key to an application registered within the
     * application implementation.
     * 
     * @return the application
     */
    public String getApplication() {
        // Safe getter, so an unset key is read without a null check here.
        return _bbAttributes.getSafeString(NavigationApplicationDef.APPLICATION);
    }

    /**
     * Set the application key.
     * 
     * @param value the new application key
     */
    public void setApplication(String value) {
        _bbAttributes.setString(NavigationApplicationDef.APPLICATION, value);
    }

    /**
     * Whether this application can allow guest access.
     * 
     * @return boolean
     */
    public boolean getCanAllowGuest() {
        return _bbAttributes.getSafeBoolean(NavigationApplicationDef.CAN_ALLOW_GUEST);
    }

    public void setCanAllowGuest(boolean val) {
        _bbAttributes.setBoolean(NavigationApplicationDef.CAN_ALLOW_GUEST, val);
    }

    public boolean getCanAllowObserver() {
        return _bbAttributes.getSafeBoolean(NavigationApplicationDef.CAN_ALLOW_OBSERVER);
    }

    public void setCanAllowObserver(boolean val) {
        _bbAttributes.setBoolean(NavigationApplicationDef.CAN_ALLOW_OBSERVER, val);
    }

    public boolean getCanRelabel() {
        return _bbAttributes.getSafeBoolean(NavigationApplicationDef.CAN_RELABEL);
    }

    public void setCanRelabel(boolean val) {
        _bbAttributes.setBoolean(NavigationApplicationDef.CAN_RELABEL, val);
    }

    /**
     * Retrieves the persisted value of the description.
     * 
     * @return the application description
     */
    public String getPersistentDescription() {
        return _bbAttributes.getSafeString(NavigationApplicationDef.DESCRIPTION);
    }

    /**
     * Returns a localized value for the given key, looked up in the plug-in bundle,
     * the proxy tool bundle or the application bundle.
     * 
     * @param key
     * @return the localized string
     */
    private String getLocalizedString(final String key) {
        //if loading plug-in, we have the plug-in ID
        Id plugInId = getPlugInId();
        // A plug-in id takes priority; the proxy tool id is checked only when no plug-in id is
        // set.
        if (plugInId != Id.UNSET_ID) {
            //plugin loaded
            PlugInManager plgMgr = PlugInManagerFactory.getInstance();
            // A plug-in that is not localized falls through to the application bundle.
            if (plgMgr.isPlugInLocalized(plugInId)) {
                return LocalizationUtil.getBundleString("common", key, plugInId);
            }
        } else {
            // With no plug-in, a proxy tool's own bundle supplies the string.
            Id proxyToolId = getProxyToolId();
            if (proxyToolId != Id.UNSET_ID) {
                // check for proxy tool label
                return LocalizationUtil.getBundleString(key, proxyToolId);
            }
        }
        // Default lookup in the application bundle, for plug-ins without localization and for
        // applications with neither id.
        return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, key);
    }

    /**
     * Returns the localized value of the persisted description.
     * 
     * @return displayDescription the application description
     */
    public String getDescription() {
        // The stored description is a bundle key, resolved through the plug-in, proxy tool or
        // application bundle.
        return getLocalizedString(getPersistentDescription());
    }

    /**
     * Sets application description.
     * 
     * @param value the new application description
     */
    public void setDescription(String value) {
        _bbAttributes.setString(NavigationApplicationDef.DESCRIPTION, value);
    }

    public Mask getIsEnabledMask() {
        // The enabled mask records one bit per level; the is...Enabled helpers below read it.
        return (Mask) _bbAttributes.getObject(NavigationApplicationDef.IS_ENABLED_MASK);
    }

    public void setIsEnabledMask(Mask val) {
        _bbAttributes.setObject(NavigationApplicationDef.IS_ENABLED_MASK, val);
    }

    public EnabledState getCourseEnabledState() {
        return (EnabledState) _bbAttributes.getObject(NavigationApplicationDef.COURSE_ENABLED_STATE);
    }

    public void setCourseEnabledState(EnabledState val) {
        _bbAttributes.setObject(NavigationApplicationDef.COURSE_ENABLED_STATE, val);
    }

    public EnabledState getOrgEnabledState() {
        return (EnabledState) _bbAttributes.getObject(NavigationApplicationDef.ORG_ENABLED_STATE);
    }

    public void setOrgEnabledState(EnabledState val) {
        _bbAttributes.setObject(NavigationApplicationDef.ORG_ENABLED_STATE, val);
    }

    public boolean getIsRelabeled() {
        return _bbAttributes.getSafeBoolean(NavigationApplicationDef.IS_RELABELED);
    }

    public void setIsRelabeled(boolean val) {
        _bbAttributes.setBoolean(NavigationApplicationDef.IS_RELABELED, val);
    }

    /**
     * Retrieves the persisted value of the label.
     * 
     * @return the application label
     */
    public String getPersistentLabel() {
        return _bbAttributes.getSafeString(NavigationApplicationDef.LABEL);
    }

    /**
     * Returns the localized value of the persisted label.
     * 
     * @return the application label
     */
    public String getLabel() {
        // Like the description, the stored label is a key resolved through the same bundle order.
        return getLocalizedString(getPersistentLabel());
    }

    /**
     * Set the application label.
     * 
     * @param value the new application label
     */
    public void setLabel(String value) {
        _bbAttributes.setString(NavigationApplicationDef.LABEL, value);
    }

    public String getLargeIcon() {
        return _bbAttributes.getSafeString(NavigationApplicationDef.LARGE_ICON);
    }

    public void setLargeIcon(String value) {
        _bbAttributes.setString(NavigationApplicationDef.LARGE_ICON, value);
    }

    /**
     * Name of the application, for UI display.
     * 
     * @return the application name
     */
    public String getPersistentName() {
        return _bbAttributes.getSafeString(NavigationApplicationDef.NAME);
    }

    /**
     * Returns resource lookup value.
     * Name of the application, for UI display.
     * 
     * @return the application name
     */
    public String getName() {
        // Unlike label and description, the name is always looked up in the application bundle and
        // never in a plug-in or proxy tool bundle.
        return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentName());
    }

    /**
     * Set the name of the application, for UI display.
     * 
     * @param value the new application name
     */
    public void setName(String value) {
        _bbAttributes.setString(NavigationApplicationDef.NAME, value);
    }

    /**
     * Get the plug-in ID.
     * 
     * @return the plug-in ID
     */
    public Id getPlugInId() {
        return _bbAttributes.getSafeId(NavigationApplicationDef.PLUG_IN_ID);
    }

    /**
     * Set the plug-in ID.
     * 
     * @param id
     */
    public void setPlugInId(Id id) {
        _bbAttributes.setId(NavigationApplicationDef.PLUG_IN_ID, id);
    }

    /**
     * Get the proxy tool ID.
     * 
     * @return the proxy tool ID
     */
    public Id getProxyToolId() {
        return _bbAttributes.getSafeId(NavigationApplicationDef.PROXY_TOOL_ID);
    }

    /**
     * Set the proxy tool ID.
     * 
     * @param id
     */
    public void setProxyToolId(Id id) {
        _bbAttributes.setId(NavigationApplicationDef.PROXY_TOOL_ID, id);
    }

    public String getSmallIcon() {
        return _bbAttributes.getSafeString(NavigationApplicationDef.SMALL_ICON);
    }

    public void setSmallIcon(String value) {
        _bbAttributes.setString(NavigationApplicationDef.SMALL_ICON, value);
    }

    /**
     * Retrieve the enum value indicating whether this is a system app,
     * a shared course/org app, or a default course only
     * 
     * @return the application type
     * @deprecated
     */
    @Deprecated
    public Type getType() {
        // Checked from the most flags set to the fewest; all three flags give SHARED even though
        // the system flag alone gives SYSTEM.
        if (isSystemTool() && isCourseTool() && isOrgTool()) {
            return Type.SHARED;
        } else if (isSystemTool()) {
            return Type.SYSTEM;
        } else if (isCourseTool() && isOrgTool()) {
            // Course and org flags together give COURSE; the course flag alone gives COURSE_ONLY.
            return Type.COURSE;
        } else if (isCourseTool()) {
            return Type.COURSE_ONLY;
        } else {
            // Any other combination, including group-only tools, maps to DISABLED.
            return Type.DISABLED;
        }
    }

    /**
     *  Sets enum value indicating whether this is a system app,
     * a shared course/org app, or a default course only
     * 
     * @param val
     * @deprecated
     */
    @Deprecated
    public void setType(Type val) {
        //backfill other flags for the old API
        if (Type.SHARED.equals(val)) {
            // Only sets flags and never clears them, so calling this after another type leaves the
            // earlier flags on.
            setIsSystemTool(true);
            setIsCourseTool(true);
            setIsOrgTool(true);
        } else if (Type.SYSTEM.equals(val)) {
            setIsSystemTool(true);
        } else if (Type.COURSE.equals(val)) {
            setIsCourseTool(true);
            setIsOrgTool(true);
        } else if (Type.COURSE_ONLY.equals(val)) {
            // DISABLED and null set no flags at all.
            setIsCourseTool(true);
        }
    }

    /**
     * Whether SSL will be required when accessing this application.
     * 
     * @return the useSsl
     */
    public boolean getUseSsl() {
        return _bbAttributes.getSafeBoolean(NavigationApplicationDef.USE_SSL);
    }

    /**
     * Sets whether or not SSL will be required when accessing this application.
     * 
     * @param useSsl the new useSsl
     */
    public void setUseSsl(boolean useSsl) {
        _bbAttributes.setBoolean(NavigationApplicationDef.USE_SSL, useSsl);
    }

    /**
     * Whether this application can be configured.
     * 
     * @return the canConfigure
     */
    public boolean getCanConfigure() {
        return _bbAttributes.getSafeBoolean(NavigationApplicationDef.CAN_CONFIGURE);
    }

    /**
     * Set whether this application can be configured.
     * 
     * @param canConfigure the new canConfigure
     */
    public void setCanConfigure(boolean canConfigure) {
        _bbAttributes.setBoolean(NavigationApplicationDef.CAN_CONFIGURE, canConfigure);
    }

    public String getConfigureUrl() {
        return _bbAttributes.getSafeString(NavigationApplicationDef.CONFIGURE_URL);
    }

    public void setConfigureUrl(String value) {
        _bbAttributes.setString(NavigationApplicationDef.CONFIGURE_URL, value);
    }

    @Override
    public DataType getDataType() {
        // All instances share one DataType for persistence.
        return DATA_TYPE;
    }

    //
    // Static data field
    //

    /**
     * DataType object represents this business object in the persistence
     * tier.
     */
    public static final DataType DATA_TYPE = new DataType(NavigationApplication.class);
    
    /**
     * Legacy application type.
     */
    public static final class Type extends BbEnum {
        public static final Type DISABLED = new Type("DISABLED");
        public static final Type COURSE = new Type("COURSE");
        public static final Type COURSE_ONLY = new Type("COURSE_ONLY");
        public static final Type SHARED = new Type("SHARED");
        public static final Type SYSTEM = new Type("SYSTEM");

        /**
         * Type used when none is chosen.
         */
        public static final Type DEFAULT = (Type) defineDefault(SHARED);

        private Type(String enumFieldName) {
            super(enumFieldName);
        }

        /**
         * Matches types with equal field names, and treats any two types
         * whose field names start with "course" as equal.
         */
        public boolean matchEquals(Object obj) {
            if (!(obj instanceof Type)) {
                return false;
            }
            Type objType = (Type)obj;
            // Types with the same field name always match.
            if (this.toFieldName().equals(objType.toFieldName())) {
                return true;
            }
            // COURSE and COURSE_ONLY match each other, and the comparison ignores case.
            if ((this.toFieldName().toLowerCase().startsWith("course")) &&
                (objType.toFieldName().toLowerCase().startsWith("course"))) {
                return true;
            }
            return false;
        }

        public static Type[] getValues() {
            // Every Type constant registered with BbEnum.
            return (Type[]) BbEnum.getValues(Type.class);
        }

        public static Type fromExternalString(String externalString)
                throws IllegalArgumentException {
            // Throws IllegalArgumentException when no Type has this external string.
            return (Type) BbEnum.fromExternalString(externalString,
                    Type.class);
        }
    }

    /**
     * Whether a tool starts enabled or disabled in courses and organizations; mapped as the plug-in's
     * default_on flag.
     */
    @EnumValueMapping(values = {"Y", "N"})
    public enum EnabledState {
        DefaultOn, DefaultOff
    }

    public boolean isCourseEnabled() {
        // These helpers read a single level bit from the relevant mask and assume the mask is not
        // null.
        return getIsEnabledMask().getValue(Mask.COURSE);
    }

    public boolean isCourseGuestAccessEnabled() {
        return getAllowGuestMask().getValue(Mask.COURSE);
    }

    public boolean isCourseObserverAccessEnabled() {
        return getAllowObserverMask().getValue(Mask.COURSE);
    }

    public boolean isOrgEnabled() {
        return getIsEnabledMask().getValue(Mask.ORG);
    }

    public boolean isOrgGuestAccessEnabled() {
        return getAllowGuestMask().getValue(Mask.ORG);
    }

    public boolean isOrgObserverAccessEnabled() {
        return getAllowObserverMask().getValue(Mask.ORG);
    }

    public boolean isSystemEnabled() {
        return getIsEnabledMask().getValue(Mask.SYSTEM);
    }

    public boolean isSystemGuestAccessEnabled() {
        return getAllowGuestMask().getValue(Mask.SYSTEM);
    }

    public boolean isSystemObserverAccessEnabled() {
        return getAllowObserverMask().getValue(Mask.SYSTEM);
    }

    public boolean isCourseGroupEnabled() {
        return getIsEnabledMask().getValue(Mask.COURSE_GROUP);
    }

    /**
     * Determines if the application is enabled for organization groups.
     * 
     * @return whether the organization group bit of the enabled mask is set
     */
    public boolean isOrgGroupEnabled() {
        return getIsEnabledMask().getValue(Mask.ORG_GROUP);
    }

    public boolean isCourseGroupGuestAccessEnabled() {
        return getAllowGuestMask().getValue(Mask.COURSE_GROUP);
    }

    public boolean isCourseGroupObserverAccessEnabled() {
        return getAllowObserverMask().getValue(Mask.COURSE_GROUP);
    }

    public boolean isOrgGroupGuestAccessEnabled() {
        return getAllowGuestMask().getValue(Mask.ORG_GROUP);
    }

    public boolean isOrgGroupObserverAccessEnabled() {
        return getAllowObserverMask().getValue(Mask.ORG_GROUP);
    }

    /**
     * @return whether the application is turned off for the whole system
     */
    public boolean isDisabled() {
        return !isSystemEnabled();
    }

    // The settings below read and write the same bits as the is...Enabled methods. The masks keep
    // only on and off: the system level is absolute (locked), and course and organization levels
    // are defaults a course or organization may change; a lock asked for at those levels is not
    // stored.

    public ToolSettings.Availability getSystemEnabledStatus() {
        return toLockedStatus(isSystemEnabled());
    }

    public ToolSettings.Availability getSystemGuestAccessEnabledStatus() {
        return toLockedStatus(isSystemGuestAccessEnabled());
    }

    public ToolSettings.Availability getSystemObserverAccessEnabledStatus() {
        return toLockedStatus(isSystemObserverAccessEnabled());
    }

    public ToolSettings.Availability getCourseEnabledStatus() {
        return toDefaultStatus(isCourseEnabled());
    }

    public ToolSettings.Availability getCourseGuestAccessEnabledStatus() {
        return toDefaultStatus(isCourseGuestAccessEnabled());
    }

    public ToolSettings.Availability getCourseObserverAccessEnabledStatus() {
        return toDefaultStatus(isCourseObserverAccessEnabled());
    }

    public ToolSettings.Availability getOrgEnabledStatus() {
        return toDefaultStatus(isOrgEnabled());
    }

    public ToolSettings.Availability getOrgGuestAccessEnabledStatus() {
        return toDefaultStatus(isOrgGuestAccessEnabled());
    }

    public ToolSettings.Availability getOrgObserverAccessEnabledStatus() {
        return toDefaultStatus(isOrgObserverAccessEnabled());
    }

    public void setSystemEnabledStatus(Boolean enabled) {
        getIsEnabledMask().setValue(Mask.SYSTEM, enabled.booleanValue());
    }

    public void setSystemGuestAccessEnabled(Boolean enabled) {
        getAllowGuestMask().setValue(Mask.SYSTEM, enabled.booleanValue());
    }

    public void setSystemObserverAccessEnabled(Boolean enabled) {
        getAllowObserverMask().setValue(Mask.SYSTEM, enabled.booleanValue());
    }

    public void setCourseEnabledStatus(ToolSettings.Availability availability) {
        getIsEnabledMask().setValue(Mask.COURSE, isOn(availability));
    }

    public void setOrgEnabledStatus(ToolSettings.Availability availability) {
        getIsEnabledMask().setValue(Mask.ORG, isOn(availability));
    }

    public void setCourseGroupEnabled(boolean enabled) {
        getIsEnabledMask().setValue(Mask.COURSE_GROUP, enabled);
    }

    public void setOrgGroupEnabled(boolean enabled) {
        getIsEnabledMask().setValue(Mask.ORG_GROUP, enabled);
    }

    public void setCourseGuestAccessEnabled(Boolean enabled) {
        getAllowGuestMask().setValue(Mask.COURSE, enabled.booleanValue());
    }

    public void setCourseGroupGuestAccessEnabled(Boolean enabled) {
        getAllowGuestMask().setValue(Mask.COURSE_GROUP, enabled.booleanValue());
    }

    public void setOrgGuestAccessEnabled(Boolean enabled) {
        getAllowGuestMask().setValue(Mask.ORG, enabled.booleanValue());
    }

    public void setOrgGroupGuestAccessEnabled(Boolean enabled) {
        getAllowGuestMask().setValue(Mask.ORG_GROUP, enabled.booleanValue());
    }

    public void setCourseObserverAccessEnabled(Boolean enabled) {
        getAllowObserverMask().setValue(Mask.COURSE, enabled.booleanValue());
    }

    public void setCourseGroupObserverAccessEnabled(Boolean enabled) {
        getAllowObserverMask().setValue(Mask.COURSE_GROUP, enabled.booleanValue());
    }

    public void setOrgObserverAccessEnabled(Boolean enabled) {
        getAllowObserverMask().setValue(Mask.ORG, enabled.booleanValue());
    }

    public void setOrgGroupObserverAccessEnabled(Boolean enabled) {
        getAllowObserverMask().setValue(Mask.ORG_GROUP, enabled.booleanValue());
    }

    /**
     * @param treeIcon the icon shown for the application in tree views
     */
    public void setTreeIcon(String treeIcon) {
        _bbAttributes.setString(NavigationApplicationDef.TREE_ICON, treeIcon);
    }

    private static ToolSettings.Availability toLockedStatus(boolean on) {
        return on ? ToolSettings.Availability.LockedOn : ToolSettings.Availability.LockedOff;
    }

    private static ToolSettings.Availability toDefaultStatus(boolean on) {
        return on ? ToolSettings.Availability.DefaultOn : ToolSettings.Availability.DefaultOff;
    }

    private static boolean isOn(ToolSettings.Availability availability) {
        return ToolSettings.Availability.LockedOn == availability || ToolSettings.Availability.DefaultOn == availability;
    }

}
