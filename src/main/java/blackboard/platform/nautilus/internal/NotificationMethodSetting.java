package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.DiscoverableModuleSettingEvent;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * This is a class representation for an entry in eud_method_setting. 
 * This is used by the Persistence framework and doesn't correspond to an external API.
 */
@Table("eud_method_setting")
public class NotificationMethodSetting extends AbstractIdentifiable
{
    public static final DataType DATA_TYPE = new DataType( NotificationMethodSetting.class );

    /**
     * Users may change a setting unless told otherwise; the no-argument constructor keeps this
     * default.
     */
    private static final boolean DEFAULT_CAN_USER_CHANGE_METHOD_SETTINGS = true;

    /**
     * The notification methods we support
     */
    @EnumValueMapping(values={"D", "E"} )
    public enum MethodType {
        DASHBOARD("D", "nautilus.settings.method.dashboard", true), EMAIL("E", "nautilus.settings.method.email", false);

        private String _mappingKey;
        private String _resourceKey;
        private boolean _adminDefaultIsEnabled;

        MethodType( String mappingKey, String resourceKey, boolean adminDefaultEnabled  )
        {
            _mappingKey = mappingKey;
            _resourceKey = resourceKey;
            _adminDefaultIsEnabled = adminDefaultEnabled;
        }

        public String getMappingKey()
        {
            return _mappingKey;
        }
        
        public String getResourceKey()
        {
            return _resourceKey;
        }

        public boolean getAdminDefaultIsEnabled()
        {
            return _adminDefaultIsEnabled;
        }

        /**
         * Static helper to return a type based on the value of the type column in the database
         *
         * @param key The key of the type to retrieve.
         * @return The type or null in cases where the key doesn't match a known type key.
         */
        public static MethodType getTypeByKey(String key) {
            // Null or empty keys return null; matching on the mapping key is exact.
            if (StringUtil.notEmpty(key)) {
                for (MethodType type : values()) {
                    if (type.getMappingKey().equals(key)) {
                        return type;
                    }
                }
            }

            return null;
        }

        /**
         * @return The key of the distributor that sends this method's notifications
         */
        public String getDistributorKey() {
            return this == EMAIL ? "EM" : "DA";
        }

        /**
         * @param key The key of a distributor.
         * @return The type sent by that distributor, or null when no type matches the key.
         */
        public static MethodType getTypeByDistributorKey(String key) {
            for (MethodType type : values()) {
                if (type.getDistributorKey().equals(key)) {
                    return type;
                }
            }

            return null;
        }
    }


    /**
     * Enumerated types to describe the context for which the method will be enabled
     *
     */
    @EnumValueMapping(values={"C", "O"} )
    public enum ContextType {
        /**
         *  Indicates a course level type context.
         */
        COURSE("C"), ORG("O");

        private String _mappingKey;

        ContextType( String mappingKey  )
        {
            _mappingKey = mappingKey;
        }

        public String getMappingKey()
        {
            return _mappingKey;

        }
        
        /**
         * Static helper to return a type based on the value of the type column in the database
         *
         * @param key The key of the type to retrieve.
         * @return The type or null in cases where the key doesn't match a known type key.
         */
        public static ContextType getTypeByKey(String key) {
            if (StringUtil.notEmpty(key)) {
                for (ContextType type : values()) {
                    if (type.getMappingKey().equals(key)) {
                        return type;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Enumerated types to describe the level at which the setting is evaluated: admin or user context specific.
     */
    @EnumValueMapping(values={"A", "S"} )
    public enum SettingLevel {
        /**
         * Indicates an administrator compliance level setting.
         */
        ADMIN("A"),
        /**
         * Indicates a user level setting, such as a course notification type.
         */
        USER_CONTEXT_SPECIFIC("S");

        private String _mappingKey;

        SettingLevel( String mappingKey  )
        {
            _mappingKey = mappingKey;
        }

        public String getMappingKey()
        {
            return _mappingKey;
        }

        /**
         * Static helper to return a type based on the value of the type column in the database
         *
         * @param key The key of the level to retrieve.
         * @return The level or null in cases where the key doesn't match a known level key.
         */
        public static SettingLevel getTypeByKey(String key) {
            if (StringUtil.notEmpty(key)) {
                for (SettingLevel type : values()) {
                    if (type.getMappingKey().equals(key)) {
                        return type;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Enumerated types with settings not tied to course notifications.
     */
    public enum MiscellaneousMethodSetting {
        EWS("ZZ", "ews", "nautilus.method.settings.misc.ews", CourseNavigationApplicationType.EARLY_WARNING_SYSTEM,false,
                NautilusUtils.INSTRUCTOR_ROLES),
        DISCUSSIONS("ZZ", "discussions", "nautilus.method.settings.misc.discussions",
                CourseNavigationApplicationType.DISCUSSION_BOARD, false,
                NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES),
        BLOGS("ZZ", "blogs", "nautilus.method.settings.misc.blogs", CourseNavigationApplicationType.BLOGS, false,
                NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES),
        JOURNALS("ZZ", "journals", "nautilus.method.settings.misc.journals", CourseNavigationApplicationType.JOURNAL, false,
                NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);

        private String _sourceType;
        private String _eventType;
        private String _resourceKey;
        private CourseNavigationApplicationType _parentTool;
        private boolean _canSendIndividualEmail;
        private Set<CourseMembership.Role> _applicableRoles;

        MiscellaneousMethodSetting(String sourceType, String eventType, String resourceKey,
                                   CourseNavigationApplicationType parentTool, boolean canSendIndividualEmail,
                                   Set<CourseMembership.Role> applicableRoles ) {
            _sourceType = sourceType;
            _eventType = eventType;
            _resourceKey = resourceKey;
            _parentTool = parentTool;
            _canSendIndividualEmail = canSendIndividualEmail;
            _applicableRoles = applicableRoles;
        }

        public String getSourceType() {
            return _sourceType;
        }

        public String getEventType() {
            return _eventType;
        }

        public String getResourceKey() {
            return _resourceKey;
        }

        public CourseNavigationApplicationType getParentTool() {
            return _parentTool;
        }

        public boolean getCanSendIndividualEmail() {
            return _canSendIndividualEmail;
        }

        public Set<CourseMembership.Role> getApplicableRoles() {
            return _applicableRoles;
        }

        /**
         * This mutates a field shared by the whole JVM, since enum constants are singletons; the
         * change is seen by every later caller, including getLocalizedEventMapForMiscSettings.
         */
        public void setApplicableRoles(Set<CourseMembership.Role> roles) {
            _applicableRoles = roles;
        }

        /**
         * Determines a specific setting for an event type.
         *
         * @param eventType the event type to look up
         * @return A setting or null if none can be found
         */
        public static MiscellaneousMethodSetting getSettingByEventType(String eventType) {
            // The first constant whose event type matches exactly is returned; null, empty or
            // unknown input gives null.
            if (StringUtil.notEmpty(eventType)) {
                for (MiscellaneousMethodSetting setting : values()) {
                    if (setting.getEventType().equals(eventType)) {
                        return setting;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Static lookup from a source type to an event type, filled once when the class loads.
     */
    private static Map<String, String> _availableEventTypes = new HashMap<String, String>();

    static {
        _availableEventTypes.put("CR", "CR_AVAIL");
    }
    /**
     * Callers get a read-only view; trying to change it throws UnsupportedOperationException.
     */
    public static Map<String, String> getAvailableEventTypes() {
        return Collections.unmodifiableMap(_availableEventTypes);
    }

    @Column(value = "owner_pk1", def="ownerUserId")
    @RefersTo(value = User.class)
    private Id _ownerUserId;

    @Column(value = "crsmain_pk1", def="courseId")
    @RefersTo(value = Course.class)
    private Id _courseId;

    @Column(value = "source_type", def="sourceType")
    private String _sourceType;

    @Column(value = "event_type", def="eventType")
    private String _eventType;

    /**
     * The type of notification for the setting
     */
    @Column(value = "method_type", def="methodType")
    private MethodType _methodType;

    /**
     * If each user can change the method setting for themselves
     */
    @Column(value = "can_user_change_ind", def="canUserChange")
    private boolean _canUserChange = DEFAULT_CAN_USER_CHANGE_METHOD_SETTINGS;  // by default can be changed by the end user

    /**
     * Indicates if the setting is enabled
     */
    @Column(value = "enabled_ind", def="isEnabled")
    private boolean _isEnabled = true;  // enabled by default.

    @Column(value = "context_type", def="contextType")
    private ContextType _contextType;
    
    /**
     * The level of hierarchy needed to enable the setting
     */
    @Column(value = "setting_level", def="settingLevel")
    private SettingLevel _settingLevel;

    /**
     * The method name which is used for display purposes by the UI. 
     */
    private String _localizedMethodName = null;

    /**
     * Matches the source type of every MiscellaneousMethodSetting constant.
     */
    public static final String SOURCE_TYPE_OF_MISC_SETTINGS = "ZZ";

    /**
     * Default constructor
     */
    public NotificationMethodSetting()
    {
        super();
    }

    /**
     * Overloaded constructor
     *
     * @param ownerUserId owner user id
     * @param courseId course id
     * @param sourceType source type
     * @param eventType event type
     * @param methodType method type
     * @param contextType context type
     * @param level setting level
     * @param enabled whether the setting is enabled
     * @param canUserChange whether the user can change the setting
     */
    public NotificationMethodSetting(Id ownerUserId, Id courseId, String sourceType, String eventType, MethodType methodType,
                                     ContextType contextType, SettingLevel level, boolean enabled, boolean canUserChange)
    {
        _ownerUserId = ownerUserId;
        _courseId = courseId;
        _sourceType = sourceType;
        _eventType = eventType;
        _methodType = methodType;
        _canUserChange = canUserChange;
        _contextType = contextType;
        _settingLevel = level;
        _isEnabled = enabled;
    }

    /**
     * Returns the notification events supported by miscellaneous tools by using the localized strings
     *
     * @return notification events for misc tools
     */
    public static Map<String, DiscoverableModuleSettingEvent> getLocalizedEventMapForMiscSettings() {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus");

        Map<String, DiscoverableModuleSettingEvent> notificationTypeResourceMap =
                new HashMap<String, DiscoverableModuleSettingEvent>();

        for (MiscellaneousMethodSetting setting : MiscellaneousMethodSetting.values()) {
            DiscoverableModuleSettingEvent event = new DiscoverableModuleSettingEvent(
                bundle.getString(setting.getResourceKey()), setting.getParentTool(),
                setting.getApplicableRoles());
            notificationTypeResourceMap.put(setting.getEventType(), event);
        }

        return notificationTypeResourceMap;
    }

    /**
     * Course ID for the setting
     *  
     * @param id Course ID
     */
    public void setCourseId(Id id)
    {
        _courseId = id;
    }
    
    /**
     * @return The course ID for the setting
     */
    public Id getCourseId()
    {
        return _courseId;
    }

    /**
     * UserID for the setting
     *
     * @param id UserID
     */
    public void setOwnerUserId(Id id)
    {
        _ownerUserId = id;
    }

    /**
     * @return The UserID for the setting
     */
    public Id getOwnerUserId()
    {
        return _ownerUserId;
    }

    /**
     * @param sourceType The source type to set for the setting
     */
    public void setSourceType(String sourceType)
    {
        _sourceType = sourceType;
    }
    
    /**
     * @return The source type for the setting
     */
    public String getSourceType() {
        return _sourceType;
    }

    /**
     * @return The event type for the setting
     */
    public String getEventType()
    {
        return _eventType;
    }

    /**
     * @param eventType The event type to set for the setting
     */
    public void setEventType( String eventType )
    {
        _eventType = eventType;
    }

    /**
     * @return True if the user can change the setting
     */
    public boolean getCanUserChange()
    {
        return _canUserChange;
    }

    /**
     * @param userChange whether the user can change the setting
     */
    public void setCanUserChange( boolean userChange )
    {
        _canUserChange = userChange;
    }

    /**
     * @return the ContextType
     */
    public ContextType getContextType() {
        return _contextType;
    }

    
    /**
     * @param type the context type
     */
    public void setContextType(ContextType type) {
        _contextType = type;
    }

    /**
     * @return The enabled status of the setting
     */
    public boolean getIsEnabled()
    {
        return _isEnabled;
    }
    
    /**
     * @param enabled the enabled status of the setting
     */
    public void setIsEnabled(boolean enabled)
    {
        _isEnabled = enabled;
    }
    
    /**
     * @return The method type for the setting
     */
    public MethodType getMethodType() { return _methodType; }

    /**
     * @param type Setting method type
     */
    public void setMethodType(MethodType type) {
        this._methodType = type;
    }

    /**
     * @return The distributor key of the setting's method type, or null when it has none
     */
    public String getMethodTypeKey() {
        return _methodType == null ? null : _methodType.getDistributorKey();
    }

    /**
     * @param key The distributor key of the setting's method type
     */
    public void setMethodTypeKey(String key) {
        _methodType = MethodType.getTypeByDistributorKey(key);
    }

    /**
     * @return The level at which the setting applies (admin or user context specific)
     */
    public SettingLevel getSettingLevel() {
        return _settingLevel;
    }

    /**
     * @param level Setting level
     */
    public void setSettingLevel(SettingLevel level) {
        this._settingLevel = level;
    }
    
    /**
     * @return The method name used for display purposes by the UI.
     */
    public String getLocalizedMethodName() {
        return _localizedMethodName;
    }
    
    /**
     * @param methodName Localized method name
     */
    public void setLocalizedMethodName(String methodName) {
        _localizedMethodName = methodName;
    }
    
    /**
     * {@inheritDoc }
     */
    @Override
    public boolean equals(Object methodSetting)
    {
        boolean isEqual = false;
        if (this == methodSetting)
            isEqual = true;
        else if (methodSetting instanceof NotificationMethodSetting) {
            NotificationMethodSetting setting = (NotificationMethodSetting) methodSetting;

            isEqual = ObjectUtils.equals( getId(), setting.getId() );
            isEqual = isEqual && ObjectUtils.equals( _ownerUserId, setting._ownerUserId );
            isEqual = isEqual && ObjectUtils.equals( _courseId, setting._courseId );
            isEqual = isEqual && StringUtil.isEqual( _sourceType, setting._sourceType );
            isEqual = isEqual && StringUtil.isEqual( _eventType, setting._eventType );
            isEqual = isEqual && ObjectUtils.equals(_methodType, setting._methodType);
            isEqual = isEqual && ObjectUtils.equals(_contextType, setting._contextType);
            isEqual = isEqual && ObjectUtils.equals(_settingLevel, setting._settingLevel);
            isEqual = isEqual && _isEnabled == setting._isEnabled;
            isEqual = isEqual && _canUserChange == setting._canUserChange;
        }
        
        return isEqual;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int hashCode()
    {
        int hash = ObjectUtils.hashCode( getId() );
        hash = hash + ObjectUtils.hashCode( _ownerUserId );
        hash = hash + ObjectUtils.hashCode( _courseId );
        hash = hash + ObjectUtils.hashCode( _sourceType );
        hash = hash + ObjectUtils.hashCode( _eventType );
        hash = hash + ObjectUtils.hashCode( _methodType );
        hash = hash + ObjectUtils.hashCode( _contextType );
        hash = hash + ObjectUtils.hashCode( _settingLevel );
        hash = hash + ObjectUtils.hashCode( Boolean.valueOf( _isEnabled ) );
        hash = hash + ObjectUtils.hashCode( Boolean.valueOf( _canUserChange ) );
        hash = 31 * hash;
        
        return hash;
    }
}
