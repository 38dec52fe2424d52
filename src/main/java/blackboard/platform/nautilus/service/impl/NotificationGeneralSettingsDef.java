/*
 * Property names for notification general settings, used by NotificationGeneralSettingsDAO in its
 * query filters; owner and context type are filtered only at non-admin levels.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.IdentifiableDef;

public interface NotificationGeneralSettingsDef extends IdentifiableDef
{

  public static final String OWNER_PK1 = "ownerUserId";

  public static final String GENERAL_SETTING_LEVEL = "generalSettingLevel";

  public static final String ATTRIBUTE_NAME = "attributeName";

  public static final String ATTRIBUTE_VALUE = "attributeValue";

  public static final String CAN_USER_CHANGE_IND = "canUserChange";
  
  public static final String CONTEXT_TYPE = "contextType";

}
