package blackboard.platform.intl;

import blackboard.data.BbObjectDef;

/**
 * BbLocale definition.
 *
 */
public interface BbLocaleDef extends BbObjectDef
{

  /**
   * The Alias attribute.
   */

  String ALIAS = "Alias";

  /**
   * The BasedOnLocale attribute.
   */

  String BASED_ON_LOCALE = "BasedOnLocale";

  /**
   * The BB_Version attribute.
   */

  String BB_VERSION = "BB_Version";

  /**
   * The CurrencyFormatter attribute.
   */

  String CURRENCY_FORMATTER = "CurrenctFormatter";

  /**
   * The IsLeftToRight attribute.
   */

  String IS_LEFT_TO_RIGHT = "IsLeftToRight";

  /**
   * The IsAvailable attribute.
   */

  String IS_AVAILABLE = "IsAvailable";

  /**
   * The IsCourseEnabled attribute.
   */

  String IS_COURSE_ENABLED = "IsCourseEnabled";

  /**
   * The IsDefault attribute.
   */

  String IS_DEFAULT = "IsDefault";

  /**
   * The IsEditable attribute.
   */

  String IS_EDITABLE = "IsEditable";

  /**
   * The IsOrganizationEnabled attribute.
   */

  String IS_ORGANIZATION_ENABLED = "IsOrganizationEnabled";

  /**
   * The IsUserEnabled attribute.
   */

  String IS_USER_ENABLED = "IsUserEnabled";

  /**
   * The Locale attribute.
   */

  String LOCALE = "Locale";

  /**
   * The LocaleObject attribute.
   */

  String LOCALE_OBJECT = "LocaleObject";

  /**
   * The LongNameFormat attribute.
   */

  String LONG_NAME_FORMAT = "LongNameFormat";

  /**
   * The Name attribute.
   */

  String NAME = "Name";

  /**
   * The NumberFormatter attribute.
   */

  String NUMBER_FORMATTER = "NumberFormatter";

  /**
   * The PercentageFormatter attribute.
   */

  String PERCENTAGE_FORMATTER = "PercentageFormatter";

  /**
   * The ShortNameFormat attribute.
   */

  String SHORT_NAME_FORMAT = "ShortNameFormat";

  /**
   * The VendorName attribute.
   */

  String VENDOR_NAME = "VendorName";

  /**
   * The VendorId attribute.
   */

  String VENDOR_ID = "VendorId";

  /**
   * The VendorURL attribute.
   */

  String VENDOR_URL = "VendorURL";

  /**
   * The VendorDescription attribute.
   */

  String VENDOR_DESCRIPTION = "VendorDescription";

  /**
   * The Version attribute.
   */

  String VERSION = "Version";

  /**
   * The CalendarType attribute.
   */

  String CALENDAR_TYPE = "CalendarType";
}
