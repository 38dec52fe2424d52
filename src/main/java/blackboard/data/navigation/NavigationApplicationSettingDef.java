package blackboard.data.navigation;

import blackboard.data.IdentifiableDef;

/**
 * Interface meant to declare all the fields of the NavigationApplicationSetting entity.
 * All of these variables are used by the ORM engine.
 */
public interface NavigationApplicationSettingDef extends IdentifiableDef
{
  String AFFILIATE_CONTEXT_ID                = "nodeAffiliateContextId";
  String APPLICATION                         = "application";
  String SETTING_ENABLED                     = "settingEnabled";
  String SETTING_TYPE                        = "settingType";
  String IS_COURSE                           = "isCourse";

  /**
   * Physical column names in the application_setting table, paired with the logical names above.
   */
  String AFFILIATE_CONTEXT_ID_COLUMN_NAME    = "mi_affiliate_context_pk1";
  String APPLICATION_COLUMN_NAME             = "application";
  String SETTING_ENABLED_COLUMN_NAME         = "enabled_ind";
  String SETTING_TYPE_COLUMN_NAME            = "setting_type";
  String IS_COURSE_COLUMN_NAME               = "is_course_setting_ind";
}
