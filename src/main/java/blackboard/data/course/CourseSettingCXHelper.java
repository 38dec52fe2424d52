package blackboard.data.course;

import java.util.Set;

/**
 * Names of the groups of course settings that a course copy may be restricted to.
 */
public class CourseSettingCXHelper
{
  public static final String ALLOW_GUESTS = "ALLOW_GUESTS";
  public static final String ALLOW_OBSERVERS = "ALLOW_OBSERVERS";
  public static final String ENROLLMENT = "ENROLLMENT";
  public static final String DURATION = "DURATION";
  public static final String AVAILABILITY = "AVAILABILITY";
  public static final String NAV_SETTINGS = "NAV_SETTINGS";
  public static final String BANNER_IMAGE = "BANNER_IMAGE";
  public static final String LANGUAGE_PACK = "LANGUAGE_PACK";

  /**
   * A null set of restrictions includes every setting.
   */
  public static boolean isSettingIncluded(Set<String> settingRestrictions, String setting)
  {
    return settingRestrictions == null || settingRestrictions.contains(setting);
  }
}
