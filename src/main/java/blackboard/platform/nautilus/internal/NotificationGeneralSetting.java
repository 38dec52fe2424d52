/*
 * Holds one named notification setting, stored as a row of eud_general_setting, together with
 * enums for the allowed levels and stored values and the admin attributes that can be set. A
 * setting is an attribute name and string value, tied to an owner, a GeneralSettingLevel and a
 * context type, plus a flag saying whether users may change it. The AdminAttribute constants
 * supply the attribute names, default values and default user-change flags; their email, SMS and
 * text-to-voice defaults come from the mapping keys of the value enums. Each lookup by key or name
 * scans the enum's values() and returns null for empty or unknown input.
 */
package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.util.StringUtil;

import org.apache.commons.lang.ObjectUtils;

/**
 *
 * Notification General Setting. General Setting is for Notification Distribution methods, such as if enable Notification and if enable Email for Notification.
 */
@Table ("eud_general_setting")
public class NotificationGeneralSetting extends AbstractIdentifiable
                                        
{
    /**
     * Default for whether a user may change the general setting.
     */
    private static final boolean DEFAULT_CAN_USER_CHANGE_GENERAL_SETTINGS = false;
    
    /**
    * The unique internal data type representation for NotificationGeneralSetting
    */
   public static final DataType DATA_TYPE = new DataType(NotificationGeneralSetting.class);
   
   /**
     * OwnerUserId of this NotificationGeneralSetting.
     **/
    @RefersTo(User.class)
    @Column (value = "owner_pk1", def = "ownerUserId")
    private Id _ownerUserId;
    
    // Persisted through the EnumValueMapping keys declared on GeneralSettingLevel, so the column
    // holds "A" or "G".
    @Column(value = "setting_level", def = "generalSettingLevel")
    private GeneralSettingLevel _generalSettingLevel;
    
    @Column(value = "attribute_name", def = "attributeName", multiByte = true)
    private String _attributeName;
    
    @Column(value = "attribute_value", def = "attributeValue", multiByte = true)
    private String _attributeValue;	
    
    // Starts as false through the class constant, so a setting built with the no-argument
    // constructor cannot be changed by users until this is set.
    @Column(value = "can_user_change_ind", def = "canUserChange")
    private boolean _canUserChange = DEFAULT_CAN_USER_CHANGE_GENERAL_SETTINGS;
    
    // Not set by the five-argument constructor, so it stays null there unless setContextType is
    // called.
    @Column (value = "context_type", def = "contextType")
    private NotificationMethodSetting.ContextType _contextType;
    
    // Unlike the other fields it carries no @Column annotation, yet equals and hashCode both use
    // it. Two settings with the same stored data but different localized labels are therefore
    // unequal.
    private String _localizedAttributeName;
       
    public void setOwnerUserId(Id ownerUserId)
    {
    	_ownerUserId = ownerUserId;
    }
    
    public Id getOwnerUserId()
    {
    	return _ownerUserId;
    }
    
    public GeneralSettingLevel getGeneralSettingLevel()
    {
    	return _generalSettingLevel;
    }

    public void setGeneralSettingLevel(GeneralSettingLevel generalSettingLevel)
    {
    	_generalSettingLevel = generalSettingLevel;
    }
    
    public String getAttributeName()
    {
    	return _attributeName;
    }
    
    public void setAttributeName(String attributeName)
    {
    	_attributeName = attributeName;
    }
    
    public String getAttributeValue()
    {
    	return _attributeValue;
    }
    
    public void setAttributeValue(String attributeValue)
    {
    	_attributeValue = attributeValue;
    }
    
    public boolean getCanUserChange()
    {
    	return _canUserChange;
    }
    
    public void setCanUserChange(boolean canUserChange)
    {
    	_canUserChange = canUserChange;
    }

    public String getLocalizedAttributeName()
    {
        return _localizedAttributeName;
    }

    public void setLocalizedAttributeName(String localizedAttributeName)
    {
        _localizedAttributeName = localizedAttributeName;
    }
    
    public NotificationMethodSetting.ContextType getContextType()
    {
    	return _contextType;
    }
    
    public void setContextType(NotificationMethodSetting.ContextType contextType){
    	_contextType = contextType;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean isEquals = false;
        if (this == object)
        {
            isEquals = true;
        }
        else if (object instanceof NotificationGeneralSetting)
        {
            NotificationGeneralSetting that = (NotificationGeneralSetting)object;
            // All comparisons are null-safe, so two unsaved settings with null ids are equal when
            // every other field matches.
            isEquals = ObjectUtils.equals(getId(), that.getId())
                    && ObjectUtils.equals(_ownerUserId, that._ownerUserId)
                    && ObjectUtils.equals(_generalSettingLevel, that._generalSettingLevel)
                    && StringUtil.isEqual(_attributeName , that._attributeName) 
                    && StringUtil.isEqual(_attributeValue , that._attributeValue)
                    && StringUtil.isEqual(_localizedAttributeName, that._localizedAttributeName)
                    && _canUserChange == that._canUserChange
                    && ObjectUtils.equals(_contextType, that._contextType);
        }
        return isEquals;
    }

    @Override
    public int hashCode()
    {
        // Adds the hash of the same fields that equals compares, so equal settings always get
        // equal hash codes. The boolean is boxed for ObjectUtils, and any int overflow in the sum
        // just wraps.
        int hashCode = ObjectUtils.hashCode(getId())+
                       ObjectUtils.hashCode(_ownerUserId) +
                       ObjectUtils.hashCode(_generalSettingLevel) +
                       ObjectUtils.hashCode(_attributeName) + 
                       ObjectUtils.hashCode(_attributeValue) +
                       ObjectUtils.hashCode(_canUserChange) + 
                       ObjectUtils.hashCode(_localizedAttributeName) + 
                       ObjectUtils.hashCode(_contextType);

        // Scaling the sum by 31 keeps equal objects hashing equally, since both sides are scaled
        // the same way.
        return 31 * hashCode;
    }

    // The annotation lists the stored keys in the same order as the constants, and each key
    // matches the constant's own mapping key.
    @EnumValueMapping(values = {"A", "G"})
    public static enum GeneralSettingLevel
    {
    	ADMIN("A"),
        USER_CONTEXT_GLOBAL("G");

        private String _mappingKey;

        GeneralSettingLevel(String key)
        {
        	_mappingKey = key;
        }

        public String getMappingKey()
        {
            return _mappingKey;
        }

        public static GeneralSettingLevel getSettingByKey(String key)
        {
        	// Null or empty keys skip the scan and fall through to null. Matching is exact and
        	// case-sensitive, so "G" gives USER_CONTEXT_GLOBAL while "g" gives null.
        	if(StringUtil.notEmpty(key))
        	{
        		for(GeneralSettingLevel level : GeneralSettingLevel.values())
        		{
        			if(level.getMappingKey().equals(key))
        			{
        				return level;
        			}
        		}
        	}
        	return null;
        }
    }
    
    public NotificationGeneralSetting()
    {

    }
    
    // Leaves the id, context type and localized name unset, so a caller must set the context type
    // before the setting is complete.
    public NotificationGeneralSetting(String attributeName, String attributeValue, GeneralSettingLevel generalSettingLevel, Id ownerId, boolean canUserChange)
    {
    	_ownerUserId = ownerId;
        _generalSettingLevel = generalSettingLevel;
        _attributeName = attributeName;
        _attributeValue = attributeValue;
        _canUserChange = canUserChange;
    }
    
    // Its mapping keys are the strings held as the attribute value of EMAIL_SETTING, and its
    // resource keys label the choices in the UI.
    public static enum EmailSettingValue
    {
    	NONE("N", "nautilus.general.settings.email.none"),
        INDIVIDUAL("I", "nautilus.general.settings.email.individual"),
        DIGEST("D", "nautilus.general.settings.email.digest");
        
        /*
         * Email Setting mapping key which is used to persist this enum
         */
        private String _mappingKey;
        /*
         * The resourcekey for UI label of this enum
         */
        private String _resourceKey;
        
    	EmailSettingValue(String key, String resourceKey)
    	{
    		_mappingKey = key;
    		_resourceKey = resourceKey;
    	}
    	
    	/*
    	 * return: mapping key for this EmailSettingValue
    	 */
    	public String getMappingKey()
    	{
    		return _mappingKey;
    	}
    	
    	public String getResourceKey()
    	{
    		return _resourceKey;
    	}
    	
    	public static EmailSettingValue getSettingValueByMappingKey(String mappingKey)
    	{
    		// Same scan as the other lookups, for example "D" gives DIGEST. An unknown or empty
    		// key returns null, so callers must check for null before using the result.
    		if(StringUtil.notEmpty(mappingKey))
    		{
    			for(EmailSettingValue value : EmailSettingValue.values())
    			{
                    if(value.getMappingKey().equals(mappingKey))
                    {
                        return value;
                    }
    			}
    		}
    		
    		return null;
    	}
    }

    /**
     * Whether notifications may be sent as text messages; stored by mapping key.
     */
    public static enum SmsSettingValue
    {
        /**
         * Only these two keys exist and there is no reverse lookup, so a stored value is compared
         * against getMappingKey by the caller.
         */
        AVAILABLE("Y"),
        UNAVAILABLE("N");

        private String _mappingKey;

        SmsSettingValue(String key)
        {
            _mappingKey = key;
        }

        public String getMappingKey()
        {
            return _mappingKey;
        }
    }

    /**
     * Whether notifications may be sent as text-to-voice calls; stored by mapping key.
     */
    public static enum T2vSettingValue
    {
        /**
         * Uses the same "Y" and "N" keys as SmsSettingValue, so the attribute name, not the value,
         * tells the two settings apart.
         */
        AVAILABLE("Y"),
        UNAVAILABLE("N");

        private String _mappingKey;

        T2vSettingValue(String key)
        {
            _mappingKey = key;
        }

        public String getMappingKey()
        {
            return _mappingKey;
        }
    }

    public static enum AdminAttribute
    {
        /**
         * Each constant gives the stored attribute name, its default value as a string, whether
         * users may change it by default, and a UI resource key. Of the eight constants only
         * DAYS_BEFORE_REMOVE and REMINDER_INTERVAL default to user-changeable.
         */
        NOTIFICATION_ENABLED("notification_enabled", Boolean.FALSE.toString(), false, "nautilus.general.settings.enable.notification"),
        /**
         * This default is taken from EmailSettingValue.NONE, so it is "N". Changing that mapping
         * key also changes the default here, and SMS_SETTING and T2V_SETTING follow their enums
         * the same way.
         */
        EMAIL_SETTING("email_setting", EmailSettingValue.NONE.getMappingKey(), false, "nautilus.general.settings.email.setting"),
        /**
         * Defaults such as "23:00", "120" and "7" are kept as strings, so any code that needs them
         * as numbers or times must parse them itself.
         */
        DEFAULT_SEND_DIGEST_TIME("default_digest_time", "23:00", false, "nautilus.general.settings.email.default.digest.sent.time"),
        DAYS_BEFORE_REMOVE("days_before_remove", "120", true, "nautilus.general.settings.cleanup.days.before.remove"),
        REMINDER_INTERVAL("reminder_interval", "7", true, "nautilus.general.settings.reminder.interval"),
        /**
         * The address notification emails are sent from; empty means the system's designated
         * address.
         */
        EMAIL_ADDRESS("email_address", "", false, "nautilus.general.settings.email.address"),
        SMS_SETTING("sms_setting", SmsSettingValue.UNAVAILABLE.getMappingKey(), false, "nautilus.general.settings.sms.setting"),
        T2V_SETTING("t2v_setting", T2vSettingValue.UNAVAILABLE.getMappingKey(), false, "nautilus.general.settings.t2v.setting");
        
        private String _name;
        private String _defaultValue;
        private boolean _defaultCanUserChange;
        private String _resourceKey;
        
        AdminAttribute(String name, String defaultValue, boolean defaultCanUserChange, String resourceKey)
        {
        	_name = name;
        	_defaultValue = defaultValue;
        	_defaultCanUserChange = defaultCanUserChange;
        	_resourceKey = resourceKey;
        	
        }
        public String getName()
        {
            return _name;
        }
        
        public String getDefaultValue()
        {
        	return _defaultValue;
        }
        
        public boolean getDefaultCanUserChange()
        {
        	return _defaultCanUserChange;
        }
        
        public String getResourceKey()
        {
        	return _resourceKey;
        }

        /**
         * Matches on the stored name, so "reminder_interval" gives REMINDER_INTERVAL. A null,
         * empty or unlisted name returns null.
         */
        public static AdminAttribute getAttributeByName(String name)
        {
        	if(StringUtil.notEmpty(name))
        	{
        		for(AdminAttribute value : AdminAttribute.values())
        		{
        			if(value.getName().equals(name))
        			{
        				return value;
        			}
        		}
        	}
        	
        	return null;
        }
    }
}
