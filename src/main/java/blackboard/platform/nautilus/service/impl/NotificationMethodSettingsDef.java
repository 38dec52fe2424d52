/*
 * Names the query criteria used by NotificationMethodSettingsDAO when it filters, loads and
 * deletes method settings.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * NotificationMethodSettingsDef provides the definition of the database fields for this class.
 */
public interface NotificationMethodSettingsDef extends IdentifiableDef {

	/**
	 * The constant names follow the table's columns, while each value is the mapped property name
	 * that addWhere expects, such as ownerUserId for owner_pk1.
	 */
	public static final String CRSMAIN_PK1 = "courseId";
	public static final String OWNER_PK1 = "ownerUserId";
	public static final String SOURCE_TYPE = "sourceType";
	public static final String EVENT_TYPE = "eventType";
	public static final String METHOD_TYPE = "methodType";
	public static final String CONTEXT_TYPE = "contextType";
	public static final String SETTING_LEVEL = "settingLevel";
	/**
	 * The DAO matches this against Boolean.FALSE to delete switched-off user settings.
	 */
	public static final String ENABLED_IND = "isEnabled";
	public static final String CAN_USER_CHANGE_IND = "canUserChange";
	
}
