/*
 * Holds a design template's settings in the BbObject attribute map, keyed by constants from
 * DesignTemplateDef. The constructor stores a starting value under every key. The accessors here
 * read only the button style and the look of the course menu: its style, its colours and whether
 * it collapses. The nested BbEnum classes supply the allowed values of the enumerated settings,
 * each with its own DEFAULT that the constructor stores.
 */
package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The settings a new course or organization takes from its design template: enrollment,
 * duration, limits and the look of its course menu.
 */
public class DesignTemplate extends BbObject implements DesignTemplateDef
{
  public static final DataType DATA_TYPE = new DataType(DesignTemplate.class);

  /**
   * A new template starts with zero limits, counts and fee, and no dates, name or locale. Each
   * enumerated setting is at its DEFAULT, guests and observers are off, and catalog listing,
   * availability, a collapsible menu and both kinds of links are on.
   */
  public DesignTemplate()
  {
    _bbAttributes.setId(BUTTON_STYLE_ID, Id.UNSET_ID);
    _bbAttributes.setString(TEMPLATE_NAME, null);
    _bbAttributes.setString(TEMPLATE_UID, null);
    _bbAttributes.setString(PROPERTY_TYPE, null);
    _bbAttributes.setString(TEMPLATE_DESCRIPTION, null);
    _bbAttributes.setBbEnum(ENROLLMENT_TYPE, Enrollment.DEFAULT);
    _bbAttributes.setBbEnum(DURATION_TYPE, Duration.DEFAULT);
    _bbAttributes.setBbEnum(PACE_TYPE, Pace.DEFAULT);
    _bbAttributes.setLong(ABSOLUTE_LIMIT, 0);
    _bbAttributes.setLong(SOFT_LIMIT, 0);
    _bbAttributes.setLong(UPLOAD_LIMIT, 0);
    _bbAttributes.setCalendar(START_DATE, null);
    _bbAttributes.setCalendar(END_DATE, null);
    _bbAttributes.setCalendar(ENROLLMENT_START_DATE, null);
    _bbAttributes.setCalendar(ENROLLMENT_END_DATE, null);
    _bbAttributes.setInteger(NUM_DAYS_OF_USE, 0);
    _bbAttributes.setInteger(MAX_CONTENT_AREAS, 0);
    _bbAttributes.setInteger(MAX_TOC_AREAS, 0);
    _bbAttributes.setFloat(FEE, 0);
    _bbAttributes.setString(ENROLLMENT_ACCESS_CODE, null);
    // The banner starts as an empty BbFile object rather than null.
    _bbAttributes.setObject(BANNER_IMAGE_FILE, new BbFile());
    _bbAttributes.setString(LOCALE, null);
    _bbAttributes.setBoolean(IS_LOCALE_ENFORCED, false);
    _bbAttributes.setBbEnum(DEFAULT_CONTENT_VIEW, ContentView.DEFAULT);
    _bbAttributes.setBbEnum(NAV_STYLE, NavStyle.DEFAULT);
    _bbAttributes.setString(NAV_COLOR_FG, null);
    _bbAttributes.setString(NAV_COLOR_BG, null);
    _bbAttributes.setBoolean(IS_NAV_COLLAPSIBLE, true);
    _bbAttributes.setBoolean(ALLOW_GUESTS, false);
    _bbAttributes.setBoolean(SHOW_IN_CATALOG, true);
    _bbAttributes.setBoolean(IS_LOCKED_OUT, false);
    _bbAttributes.setBoolean(HAS_DESCRIPTION_PAGE, false);
    _bbAttributes.setBoolean(IS_AVAILABLE, true);
    _bbAttributes.setBoolean(ALLOW_OBSERVERS, false);
    _bbAttributes.setBoolean(ALLOW_EXTERNAL_LINKS, true);
    _bbAttributes.setBoolean(ALLOW_INTERNAL_LINKS, true);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getButtonStyleId()
  {
    return _bbAttributes.getSafeId(BUTTON_STYLE_ID);
  }

  /**
   * A new template returns TEXT here, the NavStyle DEFAULT stored by the constructor.
   */
  public NavStyle getNavStyle()
  {
    return (NavStyle) _bbAttributes.getBbEnum(NAV_STYLE);
  }

  /**
   * Both colours start as null and are read back with getString, not getSafeString.
   */
  public String getNavColorFg()
  {
    return _bbAttributes.getString(NAV_COLOR_FG);
  }

  public String getNavColorBg()
  {
    return _bbAttributes.getString(NAV_COLOR_BG);
  }

  public boolean getIsNavCollapsible()
  {
    return _bbAttributes.getSafeBoolean(IS_NAV_COLLAPSIBLE);
  }

  /**
   * The built-in templates new courses and organizations are made from.
   */
  public enum TemplateUid
  {
    COURSE_DEFAULT, ORGANIZATION_DEFAULT;

    /**
     * The uid is the constant's own name, so COURSE_DEFAULT yields "COURSE_DEFAULT". Renaming a
     * constant changes the uid it yields.
     */
    public String getTemplateUid()
    {
      return name();
    }
  }

  public static final class Enrollment extends BbEnum
  {
    public static final Enrollment INSTRUCTOR_LED = new Enrollment("INSTRUCTOR_LED");
    public static final Enrollment SELF_ENROLLMENT = new Enrollment("SELF_ENROLLMENT");
    public static final Enrollment EMAIL_ENROLLMENT = new Enrollment("EMAIL_ENROLLMENT");
    /**
     * DEFAULT must be declared after the constant it names, because static fields initialize in
     * order. Declared earlier, it would receive a null INSTRUCTOR_LED.
     */
    public static final Enrollment DEFAULT = (Enrollment) defineDefault(INSTRUCTOR_LED);

    /**
     * The constructor is private, so the values declared above are the only enrollment kinds.
     */
    private Enrollment(String name)
    {
      super(name);
    }
  }

  public static final class Duration extends BbEnum
  {
    public static final Duration CONTINUOUS = new Duration("CONTINUOUS");
    public static final Duration DATE_RANGE = new Duration("DATE_RANGE");
    public static final Duration FIXED_NUM_DAYS = new Duration("FIXED_NUM_DAYS");
    /**
     * A new template's duration is CONTINUOUS, which the constructor stores under DURATION_TYPE.
     */
    public static final Duration DEFAULT = (Duration) defineDefault(CONTINUOUS);

    private Duration(String name)
    {
      super(name);
    }
  }

  public static final class Pace extends BbEnum
  {
    public static final Pace INSTRUCTOR_LED = new Pace("INSTRUCTOR_LED");
    public static final Pace SELF_PACED = new Pace("SELF_PACED");
    /**
     * Pace also defaults to INSTRUCTOR_LED, but this is a different object from
     * Enrollment.INSTRUCTOR_LED despite the shared name.
     */
    public static final Pace DEFAULT = (Pace) defineDefault(INSTRUCTOR_LED);

    private Pace(String name)
    {
      super(name);
    }
  }

  public static final class ContentView extends BbEnum
  {
    public static final ContentView ICON_ONLY = new ContentView("ICON_ONLY");
    public static final ContentView TEXT_ONLY = new ContentView("TEXT_ONLY");
    public static final ContentView TEXT_ICON_ONLY = new ContentView("TEXT_ICON_ONLY");
    /**
     * A new template stores TEXT_ICON_ONLY as its default content view.
     */
    public static final ContentView DEFAULT = (ContentView) defineDefault(TEXT_ICON_ONLY);

    private ContentView(String name)
    {
      super(name);
    }
  }

  public static final class NavStyle extends BbEnum
  {
    public static final NavStyle BUTTON = new NavStyle("BUTTON");
    public static final NavStyle TEXT = new NavStyle("TEXT");
    public static final NavStyle DEFAULT = (NavStyle) defineDefault(TEXT);

    private NavStyle(String name)
    {
      super(name);
    }
  }
}
