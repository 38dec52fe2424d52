/*
 * Collects the string constants used as XML tag names for a course and its settings, adding
 * course-specific names to those in CommonXmlDef. Because this is an interface, every field is
 * implicitly public, static and final, and a class that implements it can use the names without a
 * prefix. Code that uses a constant sees only its string value, so renaming a constant changes
 * nothing in the text that is read or written, while editing a value changes the tag. Several
 * constant names do not match their values.
 */
package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface CourseXmlDef extends CommonXmlDef
{
  public static final String STR_XML_COURSE = "COURSE";
  public static final String STR_XML_COURSEID = "COURSEID";
  public static final String STR_XML_BATCHUID = "BATCHUID";
  public static final String STR_XML_TITLE = "TITLE";
  public static final String STR_XML_DESCRIPTION = "DESCRIPTION";
  public static final String STR_XML_UUID = "UUID";
  public static final String STR_XML_ULTRA_STATUS = "ULTRASTATUS";

  public static final String STR_XML_COURSETHEME = "COURSETHEME";
  public static final String STR_XML_LOCALE = "LOCALE";

  public static final String STR_XML_COURSESTART = "COURSESTART";
  public static final String STR_XML_COURSEEND = "COURSEEND";
  /**
   * The constant is named for a description page, but the tag text is ISDESCRIBED.
   */
  public static final String STR_XML_HASDESCRIPTIONPAGE = "ISDESCRIBED";

  public static final String STR_XML_BANNERURL = "BANNER";
  /**
   * An enrollment type is stored under the tag ALLOWENROLL, not a name built from the constant.
   */
  public static final String STR_XML_ENROLLMENTTYPE = "ALLOWENROLL";

  public static final String STR_XML_ENROLLSTART = "ENROLLSTART";
  public static final String STR_XML_ENROLLEND = "ENROLLEND";

  public static final String STR_XML_REQUIREACCOUNTTOENROLL = "REQUIREACCOUNTTOENROLL";
  public static final String STR_XML_ALLOWGUESTS = "ALLOWGUESTS";
  public static final String STR_XML_ALLOWOBSERVERS = "ALLOWOBSERVERS";
  /**
   * Enrollment access code; its tag matches the constant name.
   */
  public static final String STR_XML_ENROLLACCESSCODE = "ENROLLACCESSCODE";
  public static final String STR_XML_ALLOWEMAILENROLLREQUESTS = "EMAILENROLL";
  public static final String STR_XML_SHOWINCATALOG = "INCATALOG";
  /**
   * The five SHOW...INSR tags each control one user field: student id, email, first name, last
   * name and first phone.
   */
  public static final String STR_XML_SHOWSTUDENTIDINSR = "SHOWSTUDENTIDINSR";
  public static final String STR_XML_SHOWEMAILINSR = "SHOWEMAILINSR";
  public static final String STR_XML_SHOWFIRSTNAMEINSR = "SHOWFIRSTNAMEINSR";
  public static final String STR_XML_SHOWLASTNAMEINSR = "SHOWLASTNAMEINSR";
  public static final String STR_XML_SHOWPHONE1INSR= "SHOWPHONE1INSR";
  public static final String STR_XML_ISCOLLAPSIBLE = "ISCOLLAPSIBLE";

  public static final String STR_XML_ISLOCKEDOUT = "ISLOCKEDOUT";

  public static final String STR_XML_REGISTRY = "REGISTRY";
  public static final String STR_XML_REGISTRYENTRY = "REGISTRYENTRY";

  public static final String STR_XML_UPLOAD = "UPLOAD";
  public static final String STR_XML_SERVICELEVEL = "SERVICELEVEL";
  public static final String STR_XML_FEE = "FEE";
  /**
   * This value contains an underscore, unlike most tags here.
   */
  public static final String STR_XML_ENFORCELOCALE = "ENFORCE_LOCALE";

  // Quota Limits
  public static final String STR_XML_STORAGELIMITS = "STORAGELIMITS";
  public static final String STR_XML_SOFT = "SOFT";
  /**
   * The constant is named ABSOLUTE, but its tag is HARD, which pairs with SOFT as the two storage
   * limits.
   */
  public static final String STR_XML_ABSOLUTE = "HARD";

  public static final String STR_XML_NAVIGATION = "NAVIGATION";
  /**
   * The navigation style uses the short tag STYLE; it sits with the foreground and background
   * color tags below.
   */
  public static final String STR_XML_NAVSTYLE = "STYLE";
  public static final String STR_XML_COLORFG= "COLORFG";
  public static final String STR_XML_COLORBG= "COLORBG";

  // Course duration
  
  // Indicates how many days in a week should course settings have for. (e.g., MON, WED, FRI -> 3 days)
  public static final String STR_XML_DAYSOFUSE = "DAYSOFUSE";
  // The pace of the course
  public static final String STR_XML_PACE = "PACING";
  
  /**
   * Duration is kept separate from the days-of-use and pacing tags above.
   */
  public static final String STR_XML_DURATION = "DURATION";
  
  public static final String STR_XML_HONORTERMAVAILABILITY = "HONORTERMAVAILABILITY";
  
  /**
   * The extra space before the equals sign does not change the value.
   */
  public static final String STR_XML_INSTITUTIONNAME  = "INSTITUTIONNAME";

  /**
   * The last constant names the course's default content view.
   */
  public static final String STR_XML_DEFAULTCONTENTVIEW = "DEFAULTCONTENTVIEW";
}
