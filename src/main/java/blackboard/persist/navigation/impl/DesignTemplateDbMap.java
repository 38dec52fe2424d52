/*
 * Builds a single object map at class initialization that ties each DesignTemplate property name
 * to a column of the design_template table. Each value kind gets its own mapping type: ids,
 * strings, longs, integers, floats, calendars, booleans, a file and code-based enums. The static
 * block creates MAP first and then adds every mapping to it. The five enum mappings are also kept
 * in public static fields after their constant-to-code bindings and defaults are set. All of these
 * fields stay null until the class is initialized, which happens on first access to any of them.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.data.navigation.DesignTemplate;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbFileMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Data map for {@link DesignTemplate design course properties}
 */
public class DesignTemplateDbMap extends DbBbObjectMap
{
  /**
   * These fields are public and non-final, start as null, and are assigned only inside the static
   * block below.
   */
  public static DbBbEnumMapping DURATION_TYPE_MAPPING = null;
  public static DbBbEnumMapping ENROLLMENT_TYPE_MAPPING = null;
  public static DbObjectMap MAP = null;
  public static DbBbEnumMapping NAV_STYLE_MAPPING = null;
  public static DbBbEnumMapping PACE_TYPE_MAPPING = null;
  public static DbBbEnumMapping CONTENTVIEW_TYPE_MAPPING = null;


  static
  {
    // The map is an instance of this class, bound to DesignTemplate and the design_template table,
    // and every addMapping call below depends on it being created first.
    MAP = new DesignTemplateDbMap(DesignTemplate.class, "design_template");

    // The pk1 primary key is the only mapping here that passes the OUTPUT and NONE usages and a
    // true flag; every other mapping passes INPUT, INPUT and false.
    MAP.addMapping(new DbIdMapping("id", DesignTemplate.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    // This is a foreign key column, buttonstyles_pk1, typed with ButtonStyle's data type rather
    // than DesignTemplate's.
    MAP.addMapping(new DbIdMapping("ButtonStyleId", ButtonStyle.DATA_TYPE, "buttonstyles_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("TemplateName", "template_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("TemplateUid", "template_uid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("PropertyType", "property_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("TemplateDescription", "template_description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Each enum mapping binds every constant to the short code for its column and then names a
    // default constant; for example, EMAIL_ENROLLMENT is bound to the code E in enroll_option.
    ENROLLMENT_TYPE_MAPPING = new DbBbEnumMapping("EnrollmentType", "enroll_option", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    ENROLLMENT_TYPE_MAPPING.bind(DesignTemplate.Enrollment.INSTRUCTOR_LED, "I");
    ENROLLMENT_TYPE_MAPPING.bind(DesignTemplate.Enrollment.SELF_ENROLLMENT, "S");
    ENROLLMENT_TYPE_MAPPING.bind(DesignTemplate.Enrollment.EMAIL_ENROLLMENT, "E");
    ENROLLMENT_TYPE_MAPPING.setDefault(DesignTemplate.Enrollment.DEFAULT);
    MAP.addMapping(ENROLLMENT_TYPE_MAPPING);

    DURATION_TYPE_MAPPING = new DbBbEnumMapping("DurationType", "duration", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    DURATION_TYPE_MAPPING.bind(DesignTemplate.Duration.CONTINUOUS, "C");
    DURATION_TYPE_MAPPING.bind(DesignTemplate.Duration.DATE_RANGE, "R");
    DURATION_TYPE_MAPPING.bind(DesignTemplate.Duration.FIXED_NUM_DAYS, "D");
    DURATION_TYPE_MAPPING.setDefault(DesignTemplate.Duration.DEFAULT);
    MAP.addMapping(DURATION_TYPE_MAPPING);

    PACE_TYPE_MAPPING = new DbBbEnumMapping("PaceType", "pace", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    PACE_TYPE_MAPPING.bind(DesignTemplate.Pace.INSTRUCTOR_LED, "I");
    PACE_TYPE_MAPPING.bind(DesignTemplate.Pace.SELF_PACED, "S");
    PACE_TYPE_MAPPING.setDefault(DesignTemplate.Pace.DEFAULT);
    MAP.addMapping(PACE_TYPE_MAPPING);

    MAP.addMapping(new DbLongMapping("AbsoluteLimit", "abs_limit", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbLongMapping("SoftLimit", "soft_limit", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbLongMapping("UploadLimit", "upload_limit", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbCalendarMapping("StartDate", "start_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EndDate", "end_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EnrollmentStartDate", "enroll_start_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EnrollmentEndDate", "enroll_end_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("NumDaysOfUse", "days_of_use", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIntegerMapping("MaxContentAreas", "max_content_areas", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("MaxTocAreas", "max_toc_areas", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbFloatMapping("Fee", "fee", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Unlike the other string mappings, this one is built with an extra trailing true argument.
    MAP.addMapping( new DbStringMapping( "EnrollmentAccessCode", "enroll_access_code", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true ) );
    // The file mapping takes an additional third argument before the usages, and it is passed here
    // as null.
    MAP.addMapping(new DbBbFileMapping("BannerImageFile", "banner_url", null, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Locale", "locale", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsLocaleEnforced", "is_locale_enforced", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    CONTENTVIEW_TYPE_MAPPING = new DbBbEnumMapping("DefaultContentView", "default_content_view", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    CONTENTVIEW_TYPE_MAPPING.bind(DesignTemplate.ContentView.ICON_ONLY, "I");
    CONTENTVIEW_TYPE_MAPPING.bind(DesignTemplate.ContentView.TEXT_ONLY, "T");
    CONTENTVIEW_TYPE_MAPPING.bind(DesignTemplate.ContentView.TEXT_ICON_ONLY, "X");
    CONTENTVIEW_TYPE_MAPPING.setDefault(DesignTemplate.ContentView.DEFAULT);
    MAP.addMapping(CONTENTVIEW_TYPE_MAPPING);

    // Navigation style is the one enum here whose codes are full words, BUTTON and TEXT, rather
    // than single letters.
    NAV_STYLE_MAPPING = new DbBbEnumMapping("NavStyle", "navigation_style", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    NAV_STYLE_MAPPING.bind(DesignTemplate.NavStyle.BUTTON, "BUTTON");
    NAV_STYLE_MAPPING.bind(DesignTemplate.NavStyle.TEXT, "TEXT");
    NAV_STYLE_MAPPING.setDefault(DesignTemplate.NavStyle.DEFAULT);
    MAP.addMapping(NAV_STYLE_MAPPING);

    MAP.addMapping(new DbStringMapping("NavColorFg", "textcolor", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("NavColorBg", "background_color", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsNavCollapsible", "collapsible_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("AllowGuests", "allow_guest_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("ShowInCatalog", "catalog_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsLockedOut", "lockout_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("HasDescriptionPage", "desc_page_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AllowObservers", "allow_observer_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("AllowExternalLinks", "allow_external_links", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AllowInternalLinks", "allow_internal_links", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }


  /**
   * Within this file it is called only by the static block above, and it hands the class and table
   * name straight to DbBbObjectMap.
   */
  public DesignTemplateDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }
}
