package blackboard.data.calendar;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.base.GenericFieldFilter;
import blackboard.base.ListFilter;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.service.ValidatorFactory;

import java.util.Calendar;

/**
 * Represents an entry in the calendar.
 */
public class CalendarEntry extends BbObject
{
  public final static DataType DATA_TYPE = new DataType(CalendarEntry.class);
  
  @Deprecated
  public final static DataType CALENDAR_ENTRY_DATA_TYPE = DATA_TYPE;

  public CalendarEntry()
  {

    Calendar calStartDate = Calendar.getInstance();
    Calendar calEndDate = Calendar.getInstance();

    // Only minutes are cleared, so seconds and milliseconds from the current time remain in the
    // default start.
    calStartDate.set(Calendar.MINUTE, 0);

    // With minutes cleared and one hour added, 14:37 becomes 15:00 (give or take seconds), the
    // next whole hour.
    calStartDate.add(Calendar.HOUR_OF_DAY,  1);

    // The end is copied from the start rather than from now, so the two stay exactly one hour
    // apart, e.g. 15:00 to 16:00.
    calEndDate.setTime(calStartDate.getTime());

    calEndDate.add(Calendar.HOUR_OF_DAY,  1);


    _bbAttributes.setId(CalendarEntryDef.CREATOR_USER_ID, Id.UNSET_ID);
    _bbAttributes.setId(CalendarEntryDef.COURSE_ID, Id.UNSET_ID);
    // New entries default to PERSONAL, which validate() requires to have no course id.
    _bbAttributes.setBbEnum(CalendarEntryDef.TYPE, Type.DEFAULT);
    _bbAttributes.setCalendar(CalendarEntryDef.START_DATE, calStartDate);
    _bbAttributes.setCalendar(CalendarEntryDef.END_DATE, calEndDate);
    _bbAttributes.setString(CalendarEntryDef.TITLE, null);
    _bbAttributes.setFormattedText(CalendarEntryDef.DESCRIPTION, new FormattedText());
  }

  /**
   * @deprecated
   * Returns the id of the user who owns the entry using the older method. Use getCreatorUserId()
   */
  @Deprecated
  public Id getUserId()
  {
    return getCreatorUserId();
  }

  /**
   * @deprecated
   * Sets the id of the user who owns the entry (usually the user who created it) using a deprecated method.
   * Use setCreatorUserId()
   */
  @Deprecated
  public void setUserId(Id iUserId)
  {
    setCreatorUserId(iUserId);
  }

  /**
   * Returns the id of the user who owns the entry (usually the user who created it)
   *
   * @return The owner id
   */
  public Id getCreatorUserId()
  {
    return _bbAttributes.getSafeId(CalendarEntryDef.CREATOR_USER_ID);
  }

  /**
   * Sets the id of the user who owns the entry (usually the user who created it)
   *
   * @param iCreatorUserId The user id
   */
  public void setCreatorUserId(Id iCreatorUserId)
  {
    _bbAttributes.setId(CalendarEntryDef.CREATOR_USER_ID, iCreatorUserId);
  }

  /**
   * Returns the id of the course for which the calendar entry is to be made.
   *
   * @return The course id
   */
  public Id getCourseId()
  {
    return _bbAttributes.getSafeId(CalendarEntryDef.COURSE_ID);
  }

  /**
   * Sets the id of the course for which the entry is to be made
   *
   * @param iCourseId The course id
   */
  public void setCourseId(Id iCourseId)
  {
    _bbAttributes.setId(CalendarEntryDef.COURSE_ID, iCourseId);
  }

  /**
   * Returns the type of the calendar entry: PERSONAL, COURSE or INSTITUTION
   *
   * @return A CalendarEntry.Type
   */
  public Type getType()
  {
    return (Type)_bbAttributes.getBbEnum(CalendarEntryDef.TYPE);
  }

  /**
   * Sets the type of the calendar entry: PERSONAL, COURSE or INSTITUTION
   *
   * @param eType A CalendarEntry.Type
   */
  public void setType(Type eType)
  {
    _bbAttributes.setBbEnum(CalendarEntryDef.TYPE, eType);
  }

  /**
   * Returns the entry start date
   *
   * @return The start date
   */
  public Calendar getStartDate()
  {
    return _bbAttributes.getCalendar(CalendarEntryDef.START_DATE);
  }


  /**
   * Sets the entry start date
   *
   * @param cStartDate The start date
   */
  public void setStartDate(Calendar cStartDate)
  {
    _bbAttributes.setCalendar(CalendarEntryDef.START_DATE, cStartDate);
  }

  /**
   * Returns the entry end date
   *
   * @return The end date
   */
  public Calendar getEndDate()
  {
    return _bbAttributes.getCalendar(CalendarEntryDef.END_DATE);
  }

  /**
   * Sets the entry end date
   *
   * @param cEndDate The end date
   */
  public void setEndDate(Calendar cEndDate)
  {
    _bbAttributes.setCalendar(CalendarEntryDef.END_DATE, cEndDate);
  }

  /**
   * Returns the entry title
   *
   * @return The calendar entry title
   */
  @Length(max=255, message="calendar.validation.title.length")
  public String getTitle()
  {
    return _bbAttributes.getSafeString(CalendarEntryDef.TITLE);
  }

  /**
   * Sets the entry title
   *
   * @param strTitle The title
   */
  public void setTitle(String strTitle)
  {
    _bbAttributes.setString(CalendarEntryDef.TITLE, strTitle);
  }

  /**
   * Returns the entry description
   *
   * @return The description
   */
  public FormattedText getDescription()
  {
    return _bbAttributes.getSafeFormattedText(CalendarEntryDef.DESCRIPTION);
  }

  /**
   * Sets the entry description
   *
   * @param desc The description
   */
  public void setDescription(FormattedText desc)
  {
    _bbAttributes.setFormattedText(CalendarEntryDef.DESCRIPTION, desc);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  @Override
  public void validate() throws ValidationException
  {
    BundleManager bundleManager = BundleManagerFactory.getInstance();
    BbResourceBundle resourceBundle = bundleManager.getBundle("calendar");
    ValidationException ve = new ValidationException();

    // Every rule below adds a warning instead of throwing at once, so one call reports all
    // problems together.
    if (!getCreatorUserId().isSet())
    {
      ve.addWarning(new ValidationWarning(
          resourceBundle.getString("calendar.validation.warning.requiredField"),
            resourceBundle.getString("calendar.validation.warning1")));
    }

    // COURSE entries must carry a course id; every other type must not, so changing the type
    // without also clearing or setting the course id fails validation.
    if(getType() == Type.COURSE)
    {
      if (!getCourseId().isSet())
      {
        ve.addWarning(new ValidationWarning(
            resourceBundle.getString("calendar.validation.warning.requiredField"),
              resourceBundle.getString("calendar.validation.warning2")));
      }
    }
    else
    {
      if (getCourseId().isSet())
      {
        ve.addWarning(new ValidationWarning(
            resourceBundle.getString("calendar.validation.warning.disallowedField"),
              resourceBundle.getString("calendar.validation.warning3")));
      }
    }

    // A null date on either side is reported as a missing field rather than compared.
    final Calendar calStartDate = (Calendar)_bbAttributes.getCalendar(CalendarEntryDef.START_DATE);
    final Calendar calEndDate = (Calendar)_bbAttributes.getCalendar(CalendarEntryDef.END_DATE);

    if (calStartDate != null && calEndDate != null)
    {
      // Equal start and end also fail; an entry must last at least one millisecond.
      if (calEndDate.getTimeInMillis() <= calStartDate.getTimeInMillis())
      {
        ve.addWarning(new ValidationWarning(
            resourceBundle.getString("calendar.validation.warning.invalidDate"),
              resourceBundle.getString("calendar.validation.warning5")));
      }
    }
    else
    {
      ve.addWarning(new ValidationWarning(
          resourceBundle.getString("calendar.validation.warning.requiredField"),
            resourceBundle.getString("calendar.validation.warning4")));
    }
    
    // Check the bean validation results. Add a warning for each failed constraint
    ConstraintViolation[] violations = ValidatorFactory.getInstance().validate(this);
    // Bean constraints such as the 255-character title limit are checked after the manual rules
    // and join the same warning list.
    ve.addConstraintViolations("calendar.validation.warning.invalidValue", violations, resourceBundle);

    // Only throws when at least one warning was collected; otherwise validation passes silently.
    if (ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }

  /**
   * Class for calendar entry type
   */
  public static final class Type extends BbEnum
  {
    public final static Type COURSE = new Type("COURSE");
    public final static Type INSTITUTION = new Type("INSTITUTION");
    public final static Type PERSONAL = new Type("PERSONAL");
    /**
     * DEFAULT is the same instance as PERSONAL, so an identity test against either matches.
     */
    public final static Type DEFAULT = (Type)defineDefault(PERSONAL);

    private Type(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static Type[] getValues()
    {
      return (Type[])BbEnum.getValues(Type.class);
    }

    public static Type fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Type)BbEnum.fromExternalString(externalString, Type.class);
    }
  }

  /**
   * Creates a filter used for returning calendar entries based on the course Id
   *
   * @param targetCourseId Course id
   * @return ListFilter
   */
  public static final ListFilter createCourseIdFilter(Id targetCourseId)
  {
    // Filters by reflection on the getter name, so renaming getCourseId breaks this filter without
    // a compile error.
    return new GenericFieldFilter("getCourseId", CalendarEntry.class, targetCourseId, ListFilter.Comparison.EQUALS);
  }

  /**
   * Creates a filter used for returning calendar entries based on the entry type
   *
   * @param type CalendarEntry.Type
   * @return ListFilter
   */
  public static final ListFilter createTypeFilter(CalendarEntry.Type type)
  {
    // Also bound by getter name; keep it in step with getType.
    return new GenericFieldFilter("getType", CalendarEntry.class, type, ListFilter.Comparison.EQUALS);
  }
}
