package blackboard.platform.rest.course;

import blackboard.data.RowStatus;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.rest.content.CoreBaseTORest;
import blackboard.platform.rest.util.IdTORest;
import blackboard.platform.rest.util.RawText;
import blackboard.util.UrlUtil;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds course data common across external systems (provided) and Internal systems (client apps).
 * This class and its sub-classes should be used with care when developing RESTful services.
 * <p/>
 * Tracks which fields have been set so that callers can tell which ones were supplied.
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown =true)
public class CoreCourseTORest extends CoreBaseTORest
{
  public static final String CLASSIFICATION_ID = "classificationId";
  public static final String BANNER_IMAGE_FILE = "bannerImageFile";
  public static final String END_DATE = "endDate";

  @JsonIgnore
  protected static final String HOMEPAGE_URL = "/webapps/blackboard/execute/courseMain?course_id=";

  public static final String COURSE_ID = "courseId";
  public static final String BATCH_UID = "batchUid";
  public static final String ROW_STATUS = "rowStatus";
  public static final String ULTRA_STATUS = "ultraStatus";
  public static final String COURSE_VIEW_OPTION = "courseViewOption";
  public static final String ENROLLMENT_ACCESS_CODE = "enrollmentAccessCode";
  public static final String NUM_DAYS_OF_USE = "numDaysOfUse";
  public static final String CREATED_DATE = "createdDate";
  public static final String IS_ALLOW_GUESTS = "isAllowGuests";
  public static final String IS_AVAILABLE = "isAvailable";
  public static final String DATA_SOURCE_ID = "dataSourceId";
  public static final String CARTRIDGE_ID = "cartridgeId";
  public static final String UUID = "uuid";
  public static final String UPLOAD_LIMIT = "uploadLimit";
  public static final String SOFT_LIMIT = "softLimit";
  public static final String DURATION_TYPE = "durationType";
  public static final String IS_HONOR_TERM_AVAILABILITY = "isHonorTermAvailability";
  public static final String IS_ALLOW_OBSERVERS = "isAllowObservers";
  public static final String IS_LOCALE_ENFORCED = "isLocaleEnforced";
  public static final String LOCALE = "locale";
  public static final String INSTITUTION_NAME = "institutionName";
  public static final String FEE = "fee";
  public static final String ENROLLMENT_END_DATE = "enrollmentEndDate";
  public static final String ENROLLMENT_START_DATE = "enrollmentStartDate";
  public static final String START_DATE = "startDate";
  public static final String IS_ORGANIZATION = "isOrganization";
  public static final String PACE_TYPE = "paceType";
  public static final String ENROLLMENT_TYPE = "enrollmentType";
  public static final String NAME = "name";
  public static final String DESCRIPTION = "description";
  public static final String ID = "id";
  public static final String TERM_ID = "termId";
  public static final String HOME_PAGE_URL = "homePageUrl";
  public static final String IS_CLOSED = "isClosed";
  public static final String DISPLAY_NAME = "displayName";
  public static final String EXTERNAL_ACCESS_URL = "externalAccessUrl";
  public static final String GUEST_ACCESS_URL = "guestAccessUrl";
  public static final String COURSE_THEME_ID = "courseThemeId";
  public static final String NAV_STYLE = "navStyle";
  public static final String NAV_COLOR_FG = "navColorFg";
  public static final String NAV_COLOR_BG = "navColorBg";
  public static final String BUTTON_STYLE_ID = "buttonStyleId";
  public static final String DEFAULT_VIEW_CONTENT = "defaultViewContent";
  public static final String PERMISSIONS = "permissions";

  /**
   * Holds the names of fields supplied through setters; each setter adds its constant. The Course
   * constructor adds none, so an object built from a course reports no fields set.
   */
  protected final Set<String> _fieldsSet = new HashSet<String>();

  protected IdTORest _id;
  protected RawText _name;
  protected Boolean _isOrganization;
  protected Course.UltraStatus _ultraStatus;
  protected Course.CourseViewOption _courseViewOption;
  protected String _homePageUrl;
  protected String _externalAccessUrl;
  protected String _guestAccessUrl;

  public CoreCourseTORest()
  {

  }

  /**
   * Builds from a stored course. As a side effect it may change the course's Ultra status, both in
   * memory and in the database (see below).
   */
  public CoreCourseTORest(Course course)
  {
    _id = new IdTORest(course.getId());
    _name = new RawText(course.getTitle());
    _isOrganization = course.isOrganization();

    _ultraStatus = course.getUltraStatus();
    _courseViewOption = course.getCourseViewOption();
    // Uses the status as read from the course, before the undecided-to-classic change below. _id
    // must already be assigned because the URL appends its text id.
    if(!(_ultraStatus.isUltra()))
    {
      _homePageUrl = HOMEPAGE_URL + getId().getTextId();
    }

    // The stored row status is compared with the ordinal of RowStatus.Enabled, so this depends on
    // the enum order matching the stored values.
    int rowStatus = course.getBbAttributes().getSafeInteger("RowStatus");
    boolean courseEnabled = (rowStatus ==  RowStatus.Enabled.ordinal());
    if (courseEnabled)
    {
      _externalAccessUrl = UrlUtil.calculateFullExternalCourseUrl(course);

      // A guest URL is produced only when the row is enabled and the course allows guests.
      if (course.getAllowGuests())
      {
        _guestAccessUrl = UrlUtil.calculateGuestAccessCourseUrl(course);
      }
    }

    // an available course with an undecided ultra status is treated as classic
    if (course.getIsAvailable() && _ultraStatus.isUndecided())
    {
      _ultraStatus = Course.UltraStatus.CLASSIC_DECIDED;

      // update local in-memory copy
      course.setUltraStatus(_ultraStatus);

      // persist the status directly, only if the stored row is still undecided
      try {
        // The ultra_status condition leaves a row unchanged if it is no longer undecided, so a
        // status decided elsewhere is not overwritten. The in-memory status is set to classic
        // either way.
        String upgradeHack = "update course_main set ultra_status='C' where pk1=? and ultra_status='N'";
        JdbcQueryHelper upgrade = new JdbcQueryHelper(upgradeHack);
        upgrade.setId(1, course.getId());
        upgrade.executeUpdate();
      }
      catch (PersistenceRuntimeException pre)
      {
        // The failure is only logged. This object and the course still report CLASSIC_DECIDED even
        // though the row may be unchanged.
        LogServiceFactory.getInstance().logError("Failed to upgrade available+undecided course to classic-decided", pre);
      }
    }
  }

  /**
   * The id of the course.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public IdTORest getId()
  {
    return _id;
  }

  /**
   * Sets the id without recording it in _fieldsSet, unlike the other setters.
   */
  public void internalSetId(IdTORest id)
  {
    _id = id;
  }

  /**
   * This boolean value indicates whether the section is an organization section.
   *
   * @param isOrganization true if is an organization.
   */
  public void setIsOrganization(Boolean isOrganization)
  {
    _isOrganization = isOrganization;
    _fieldsSet.add(IS_ORGANIZATION);
  }

  /**
   * This boolean value indicates whether the section is an organization section.
   */
  public Boolean getIsOrganization()
  {
    return _isOrganization;
  }

  /**
   * @param name Course name
   */
  public void setName(RawText name)
  {
    // Stores a trimmed copy. Passing null clears the name but still marks NAME as set.
    _name = (name == null ? null : name.trim());
    _fieldsSet.add(NAME);
  }

  public RawText getName()
  {
    return _name;
  }

  /**
   * Ultra status
   * Determines ultra status for this course.
   *
   * @return Course Ultra status.
   */
  public Course.UltraStatus getUltraStatus()
  {
    return _ultraStatus;
  }

  /**
   * Sets Ultra status.
   *
   * @param status Ultra status to set
   */
  public void setUltraStatus(Course.UltraStatus status)
  {
    _ultraStatus = status;
    _fieldsSet.add(ULTRA_STATUS);
  }

  /**
   * internal use only
   *
   * @param courseViewOption course view option
   */
  public void setCourseViewOption(Course.CourseViewOption courseViewOption)
  {
    _courseViewOption = courseViewOption;
    _fieldsSet.add(COURSE_VIEW_OPTION);
  }

  public Course.CourseViewOption getCourseViewOption()
  {
    return _courseViewOption;
  }

  /**
   * Home page URL for the course.
   * Only set if the course is not Ultra.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getHomePageUrl()
  {
    return _homePageUrl;
  }

  /**
   * External URL for the course (accessible by both students and instructors)
   * Only set if the course row is enabled.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getExternalAccessUrl()
  {
    return _externalAccessUrl;
  }

  /**
   * Internal method to set the external access URL (access for enrolled users).
   */
  public void internalSetExternalAccessUrl(String externalAccessUrl)
  {
    _externalAccessUrl = externalAccessUrl;
    _fieldsSet.add(EXTERNAL_ACCESS_URL);
  }

  /**
   * External URL for the course (for guest access)
   * Only set if the course row is enabled and the course allows guest users.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getGuestAccessUrl()
  {
    return _guestAccessUrl;
  }

  /**
   * Internal method to set the guest access URL.
   */
  public void internalSetGuestAccessUrl(String guestAccessUrl)
  {
    _guestAccessUrl = guestAccessUrl;
    _fieldsSet.add(GUEST_ACCESS_URL);
  }

  /**
   * determines if any fields beyond the given ones are set
   */
  protected boolean fieldsSetExcept(String... fields)
  {
    // If more fields were recorded than names were given, at least one must be outside them.
    // Example: recorded {name, ultraStatus} with ("name") gives 2 > 1, so true. With ("name",
    // "ultraStatus", "id") the copy ends up empty, so false.
    if (_fieldsSet.size() > fields.length)
    {
      return true;
    }

    final Set<String> fieldsSetCopy = new HashSet<String>(_fieldsSet);
    fieldsSetCopy.removeAll(Arrays.asList(fields));


    return fieldsSetCopy.isEmpty() ? false : true;
  }

  protected boolean fieldSet(final String field)
  {
    // True once the setter has been called, even if it was called with null.
    return _fieldsSet.contains(field);
  }
}
