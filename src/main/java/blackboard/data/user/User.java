/*
 * Represents a system user whose account data sits in named attribute-map keys, and defines enums
 * for system role, institution role, gender, education level and first day of the week. The
 * constructor sets every key the accessors use. Most accessors read or write one key. The system
 * role is stored as an identifier string and turned back into an enum by scanning SystemRole
 * values. setPortalRole keeps the portal role id in step with the role object. validate requires
 * only a user name.
 */
package blackboard.data.user;

import blackboard.base.BbEnum;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.registry.Registry;
import blackboard.data.role.PortalRole;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.calendar.BbCalendarType;
import blackboard.platform.security.Entitled;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityDbUtil;
import blackboard.util.StringUtil;

import java.util.Calendar;

/**
 * A user of the system. The contact fields come from UserInfo; the account fields are kept in the
 * attribute map under the keys of UserDef.
 */
public class User extends UserInfo
{
  /**
   * One type tag shared by all users and returned by getDataType.
   */
  public static final DataType DATA_TYPE = new DataType(User.class);

  /**
   * System role enum; each value carries the identifier of the built-in system role it stands for,
   * which is also the form stored in the user's SystemRole attribute.
   */
  public static final class SystemRole extends BbEnum implements Entitled
  {
    /**
     * Each constant pairs its field name with the identifier of the platform's built-in role of
     * the same name. fromIdentifier matches stored strings against these identifiers.
     */
    public static final SystemRole SYSTEM_ADMIN = new SystemRole("SYSTEM_ADMIN", blackboard.platform.security.SystemRole.Ident.SystemAdmin.getIdentifier());
    public static final SystemRole SYSTEM_SUPPORT = new SystemRole("SYSTEM_SUPPORT", blackboard.platform.security.SystemRole.Ident.SystemSupport.getIdentifier());
    public static final SystemRole COURSE_CREATOR = new SystemRole("COURSE_CREATOR", blackboard.platform.security.SystemRole.Ident.CourseCreator.getIdentifier());
    public static final SystemRole COURSE_SUPPORT = new SystemRole("COURSE_SUPPORT", blackboard.platform.security.SystemRole.Ident.CourseSupport.getIdentifier());
    public static final SystemRole ACCOUNT_ADMIN = new SystemRole("ACCOUNT_ADMIN", blackboard.platform.security.SystemRole.Ident.AccountAdmin.getIdentifier());
    public static final SystemRole USER = new SystemRole("USER", blackboard.platform.security.SystemRole.Ident.User.getIdentifier());
    /**
     * isGuest compares the user's role against this constant.
     */
    public static final SystemRole GUEST = new SystemRole("GUEST", blackboard.platform.security.SystemRole.Ident.Guest.getIdentifier());
    public static final SystemRole OBSERVER = new SystemRole("OBSERVER", blackboard.platform.security.SystemRole.Ident.Observer.getIdentifier());
    /**
     * NONE shares the identifier of USER ("N"), so it is an alias of USER.
     */
    public static final SystemRole NONE = (SystemRole)BbEnum.defineAlias(USER);
    /**
     * defineDefault makes USER the default. The constructor stores USER's identifier, so every new
     * user starts with the USER system role.
     */
    public static final SystemRole DEFAULT = (SystemRole)BbEnum.defineDefault(USER);

    /**
     * Set once by the private constructor and never changed afterward.
     */
    private String _identifier;

    private SystemRole(String enumFieldName, String identifier)
    {
      super(enumFieldName);
      _identifier = identifier;
    }

    public String getIdentifier()
    {
      return _identifier;
    }

    public Entitlements getEntitlements()
    {
      // Entitlements are loaded through the entitlement loader on every call; this class keeps no
      // copy.
      return SecurityDbUtil.getEntitlementDbLoader().loadBySystemRole(this);
    }

    /**
     * Returns null for an identifier that matches no system role.
     */
    public static SystemRole fromIdentifier(String identifier)
    {
      // This is a linear scan over getValues that returns the first constant whose identifier
      // equals the argument. For example, the identifier stored by the constructor gives back
      // USER. A null argument never matches, because equals(null) is false.
      SystemRole[] values = getValues();
      for (int i = 0; i < values.length; i++)
      {
        if (values[i].getIdentifier().equals(identifier))
        {
          return values[i];
        }
      }
      // When nothing matches, the null flows on to callers. getSystemRole then returns null,
      // isGuest is false and RoleUtil.isUserSystemAdmin is false.
      return null;
    }

    public static SystemRole[] getValues()
    {
      return (SystemRole[])BbEnum.getValues(SystemRole.class);
    }

    /**
     * This matches the Java constant name, such as "SYSTEM_ADMIN", not the stored identifier that
     * fromIdentifier expects. An unknown name throws IllegalArgumentException.
     */
    public static SystemRole fromFieldName(String fieldName)
      throws IllegalArgumentException
    {
      return (SystemRole)BbEnum.fromFieldName(fieldName, SystemRole.class);
    }

    /**
     * This parses the enum's external string form and throws IllegalArgumentException for an
     * unknown value.
     */
    public static SystemRole fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (SystemRole)BbEnum.fromExternalString(externalString, SystemRole.class);
    }
  }

  /**
   * Institution role enum; each value names the portal role (by its role id) that stands for it.
   */
  public static final class InstRole extends BbEnum
  {
    /**
     * The field name of each constant also serves as a portal role id in mapToPortalRoleId.
     */
    public static final InstRole STUDENT = new InstRole("STUDENT");
    public static final InstRole FACULTY = new InstRole("FACULTY");
    public static final InstRole STAFF = new InstRole("STAFF");
    public static final InstRole ALUMNI = new InstRole("ALUMNI");
    public static final InstRole PROSPECTIVE_STUDENT = new InstRole("PROSPECTIVE_STUDENT");
    public static final InstRole GUEST = new InstRole("GUEST");
    public static final InstRole OTHER = new InstRole("OTHER");
    /**
     * defineDefault makes STUDENT the default, and the constructor gives each new user that
     * institution role.
     */
    public static final InstRole DEFAULT = (InstRole)BbEnum.defineDefault(InstRole.STUDENT);

    private InstRole(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static InstRole[] getValues()
    {
      return (InstRole[])BbEnum.getValues(InstRole.class);
    }

    public static InstRole fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (InstRole)BbEnum.fromExternalString(externalString, InstRole.class);
    }

    /**
     * Returns the id of the portal role whose role id is the field name of the given institution
     * role.
     */
    public static Id mapToPortalRoleId(InstRole instRole)
      throws PersistenceException
    {
      // Worked case: FACULTY gives the field name "FACULTY", which is looked up as a portal role's
      // role id, and that role's Id is returned. Loader failures come out as PersistenceException.
      return PortalRoleDbLoader.Default.getInstance().loadByRoleId(instRole.toFieldName()).getId();
    }
  }

  /**
   * Gender
   */
  public static final class Gender extends BbEnum
  {
    public static final Gender FEMALE = new Gender("FEMALE");
    public static final Gender MALE = new Gender("MALE");
    public static final Gender UNKNOWN = new Gender("UNKNOWN");
    /**
     * UNKNOWN is the default, and the constructor stores it for every new user.
     */
    public static final Gender DEFAULT = (Gender)BbEnum.defineDefault(Gender.UNKNOWN);

    private Gender(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static Gender[] getValues()
    {
      return (Gender[])BbEnum.getValues(Gender.class);
    }

    public static Gender fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (Gender)BbEnum.fromExternalString(externalString, Gender.class);
    }
  }

  /**
   * EducationLevel
   */
  public static final class EducationLevel extends BbEnum
  {
    public static final EducationLevel K_8 = new EducationLevel("K_8");
    public static final EducationLevel HIGH_SCHOOL = new EducationLevel("HIGH_SCHOOL");
    public static final EducationLevel FRESHMAN = new EducationLevel("FRESHMAN");
    public static final EducationLevel SOPHOMORE = new EducationLevel("SOPHOMORE");
    public static final EducationLevel JUNIOR = new EducationLevel("JUNIOR");
    public static final EducationLevel SENIOR = new EducationLevel("SENIOR");
    public static final EducationLevel GRADUATE_SCHOOL = new EducationLevel("GRADUATE_SCHOOL");
    public static final EducationLevel POST_GRADUATE_SCHOOL = new EducationLevel("POST_GRADUATE_SCHOOL");
    public static final EducationLevel UNKNOWN = new EducationLevel("UNKNOWN");
    /**
     * UNKNOWN is the default level, and the constructor stores it for every new user.
     */
    public static final EducationLevel DEFAULT = (EducationLevel)BbEnum.defineDefault(EducationLevel.UNKNOWN);

    private EducationLevel(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static EducationLevel[] getValues()
    {
      return (EducationLevel[])BbEnum.getValues(EducationLevel.class);
    }

    public static EducationLevel fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (EducationLevel)BbEnum.fromExternalString(externalString, EducationLevel.class);
    }
  }

  /**
   * The day a user's week starts on.
   */
  public static final class WeekDay extends BbEnum
  {
    /**
     * WeekDay defines no default, and the constructor leaves the first week day empty.
     */
    public static final WeekDay SUNDAY = new WeekDay("SUNDAY");
    public static final WeekDay MONDAY = new WeekDay("MONDAY");
    public static final WeekDay TUESDAY = new WeekDay("TUESDAY");
    public static final WeekDay WEDNESDAY = new WeekDay("WEDNESDAY");
    public static final WeekDay THURSDAY = new WeekDay("THURSDAY");
    public static final WeekDay FRIDAY = new WeekDay("FRIDAY");
    public static final WeekDay SATURDAY = new WeekDay("SATURDAY");

    private WeekDay(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static WeekDay[] getValues()
    {
      return (WeekDay[])BbEnum.getValues(WeekDay.class);
    }
  }

  /**
   * Creates a User with default values.
   */
  public User()
  {
    // A new user has no name, password, ids, dates, locale or settings. The system role is USER,
    // stored as its identifier, and the portal role and data source ids are unset. The enums start
    // at their defaults except calendar type and first week day, which are empty. The user is
    // available, all privacy and show flags are false, and RowStatus is 0.
    _bbAttributes.setString(UserDef.BATCH_UID, null);
    _bbAttributes.setString(UserDef.USER_NAME, null);
    _bbAttributes.setString(UserDef.PASSWORD, null);
    _bbAttributes.setString(UserDef.STUDENT_ID, null);
    _bbAttributes.setString(UserDef.CARD_NUMBER, null);
    _bbAttributes.setString(UserDef.SYSTEM_ROLE, SystemRole.DEFAULT.getIdentifier());
    _bbAttributes.setId(UserDef.PORTAL_ROLE_ID, Id.UNSET_ID);
    // These two keys are set up without a value; setPortalRole and setRegistry fill them in later.
    _bbAttributes.setBbObject(UserDef.PORTAL_ROLE);
    _bbAttributes.setBbEnum(UserDef.INSTITUTION_ROLE, InstRole.DEFAULT);
    _bbAttributes.setId(UserDef.DATA_SOURCE_ID, Id.UNSET_ID);
    _bbAttributes.setBbEnum(UserDef.GENDER, Gender.DEFAULT);
    _bbAttributes.setBbEnum(UserDef.EDUCATION_LEVEL, EducationLevel.DEFAULT);
    _bbAttributes.setCalendar(UserDef.BIRTH_DATE, null);
    _bbAttributes.setCalendar(UserDef.LAST_LOGIN_DATE, null);
    _bbAttributes.setString(UserDef.LOCALE, null);
    _bbAttributes.setString(UserDef.SETTINGS, null);
    _bbAttributes.setString(UserDef.CD_ROM_DRIVE_MAC, null);
    _bbAttributes.setString(UserDef.CD_ROM_DRIVE_PC, null);
    _bbAttributes.setBoolean(UserDef.IS_AVAILABLE, true);
    _bbAttributes.setBoolean(UserDef.IS_INFO_PUBLIC, false);
    _bbAttributes.setBoolean(UserDef.SHOW_ADD_CONTACT_INFO, false);
    _bbAttributes.setBoolean(UserDef.SHOW_ADDRESS_INFO, false);
    _bbAttributes.setBoolean(UserDef.SHOW_EMAIL_INFO, false);
    _bbAttributes.setBoolean(UserDef.SHOW_WORK_INFO, false);
    _bbAttributes.setInteger(UserDef.ROW_STATUS, 0);
    _bbAttributes.setObject(UserDef.REGISTRY);
    _bbAttributes.setString(UserDef.UUID, null);
    // Calendar type and first week day start with no value, unlike the other enum keys.
    _bbAttributes.setBbEnum(UserDef.CALENDAR_TYPE, null);
    _bbAttributes.setBbEnum(UserDef.WEEK_FIRST_DAY, null);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getBatchUid()
  {
    return _bbAttributes.getSafeString(UserDef.BATCH_UID);
  }

  public void setBatchUid(String strBatchUid)
  {
    _bbAttributes.setString(UserDef.BATCH_UID, strBatchUid);
  }

  public String getUserName()
  {
    return _bbAttributes.getSafeString(UserDef.USER_NAME);
  }

  public void setUserName(String strUserName)
  {
    _bbAttributes.setString(UserDef.USER_NAME, strUserName);
  }

  public String getPassword()
  {
    return _bbAttributes.getSafeString(UserDef.PASSWORD);
  }

  public void setPassword(String strPassword)
  {
    _bbAttributes.setString(UserDef.PASSWORD, strPassword);
  }

  public String getStudentId()
  {
    return _bbAttributes.getSafeString(UserDef.STUDENT_ID);
  }

  public void setStudentId(String strStudentId)
  {
    _bbAttributes.setString(UserDef.STUDENT_ID, strStudentId);
  }

  public String getCardNumber()
  {
    return _bbAttributes.getSafeString(UserDef.CARD_NUMBER);
  }

  public void setCardNumber(String strCardNumber)
  {
    _bbAttributes.setString(UserDef.CARD_NUMBER, strCardNumber);
  }

  /**
   * The system role is stored by its identifier, the form the users table holds.
   */
  public SystemRole getSystemRole()
  {
    // The stored string is converted back through fromIdentifier. A new user therefore gets USER,
    // while an identifier written by setSystemRoleIdentifier that matches no constant gives null.
    return SystemRole.fromIdentifier(getSystemRoleIdentifier());
  }

  public void setSystemRole(SystemRole eSystemRole)
  {
    // The method calls getIdentifier on its argument, so passing null throws NullPointerException.
    // setSystemRoleIdentifier writes a raw string instead.
    _bbAttributes.setString(UserDef.SYSTEM_ROLE, eSystemRole.getIdentifier());
  }

  public String getSystemRoleIdentifier()
  {
    return _bbAttributes.getSafeString(UserDef.SYSTEM_ROLE);
  }

  public void setSystemRoleIdentifier(String strSystemRole)
  {
    // The string is stored without any check; if it matches no SystemRole, getSystemRole will
    // return null.
    _bbAttributes.setString(UserDef.SYSTEM_ROLE, strSystemRole);
  }

  public boolean isGuest()
  {
    // This is a reference comparison, so it returns false when the stored identifier is unknown
    // and getSystemRole gives null.
    return getSystemRole() == SystemRole.GUEST;
  }

  public Id getPortalRoleId()
  {
    return _bbAttributes.getSafeId(UserDef.PORTAL_ROLE_ID);
  }

  public void setPortalRoleId(Id iPortalRoleId)
  {
    _bbAttributes.setId(UserDef.PORTAL_ROLE_ID, iPortalRoleId);
  }

  public PortalRole getPortalRole()
  {
    // setPortalRole is the only method here that writes this key; setPortalRoleId alone leaves it
    // unchanged.
    return (PortalRole)_bbAttributes.getBbObject(UserDef.PORTAL_ROLE);
  }

  /**
   * Also sets PortalRoleId from the role, or unsets it for a null role.
   */
  public void setPortalRole(PortalRole portalRole)
  {
    if (portalRole != null)
    {
      // The id is taken from the role, so PortalRoleId always matches the role object written
      // below. Calling setPortalRoleId on its own can make the two disagree.
      setPortalRoleId(portalRole.getId());
    }
    else
    {
      // A null role also clears the id, so a later getPortalRoleId returns Id.UNSET_ID rather than
      // the id of an older role.
      setPortalRoleId(Id.UNSET_ID);
    }
    _bbAttributes.setBbObject(UserDef.PORTAL_ROLE, portalRole);
  }

  public void setInstitutionRole(InstRole eInstitutionRole)
  {
    _bbAttributes.setBbEnum(UserDef.INSTITUTION_ROLE, eInstitutionRole);
  }

  public Id getDataSourceId()
  {
    return _bbAttributes.getSafeId(UserDef.DATA_SOURCE_ID);
  }

  public void setDataSourceId(Id iDataSourceId)
  {
    _bbAttributes.setId(UserDef.DATA_SOURCE_ID, iDataSourceId);
  }

  public Gender getGender()
  {
    return (Gender)_bbAttributes.getBbEnum(UserDef.GENDER);
  }

  public void setGender(Gender eGender)
  {
    _bbAttributes.setBbEnum(UserDef.GENDER, eGender);
  }

  public EducationLevel getEducationLevel()
  {
    return (EducationLevel)_bbAttributes.getBbEnum(UserDef.EDUCATION_LEVEL);
  }

  public void setEducationLevel(EducationLevel eEducationLevel)
  {
    _bbAttributes.setBbEnum(UserDef.EDUCATION_LEVEL, eEducationLevel);
  }

  public Calendar getBirthDate()
  {
    // Starts null in the constructor, so this returns null until setBirthDate is called.
    return _bbAttributes.getCalendar(UserDef.BIRTH_DATE);
  }

  public void setBirthDate(Calendar cBirthDate)
  {
    _bbAttributes.setCalendar(UserDef.BIRTH_DATE, cBirthDate);
  }

  public Calendar getLastLoginDate()
  {
    // Starts null in the constructor; no method shown here sets it.
    return _bbAttributes.getCalendar(UserDef.LAST_LOGIN_DATE);
  }

  public String getLocale()
  {
    // Read with getString rather than getSafeString, as Settings and Uuid are. All three start
    // null in the constructor.
    return _bbAttributes.getString(UserDef.LOCALE);
  }

  public void setLocale(String strLocale)
  {
    _bbAttributes.setString(UserDef.LOCALE, strLocale);
  }

  public String getSettings()
  {
    return _bbAttributes.getString(UserDef.SETTINGS);
  }

  public void setSettings(String strSettings)
  {
    _bbAttributes.setString(UserDef.SETTINGS, strSettings);
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean(UserDef.IS_AVAILABLE);
  }

  public void setIsAvailable(boolean bIsAvailable)
  {
    _bbAttributes.setBoolean(UserDef.IS_AVAILABLE, bIsAvailable);
  }

  public boolean getIsInfoPublic()
  {
    return _bbAttributes.getSafeBoolean(UserDef.IS_INFO_PUBLIC);
  }

  public void setIsInfoPublic(boolean bIsInfoPublic)
  {
    _bbAttributes.setBoolean(UserDef.IS_INFO_PUBLIC, bIsInfoPublic);
  }

  public boolean getShowAddContactInfo()
  {
    return _bbAttributes.getSafeBoolean(UserDef.SHOW_ADD_CONTACT_INFO);
  }

  public void setShowAddContactInfo(boolean bShowAddContactInfo)
  {
    _bbAttributes.setBoolean(UserDef.SHOW_ADD_CONTACT_INFO, bShowAddContactInfo);
  }

  public boolean getShowAddressInfo()
  {
    return _bbAttributes.getSafeBoolean(UserDef.SHOW_ADDRESS_INFO);
  }

  public void setShowAddressInfo(boolean bShowAddressInfo)
  {
    _bbAttributes.setBoolean(UserDef.SHOW_ADDRESS_INFO, bShowAddressInfo);
  }

  public boolean getShowEmailInfo()
  {
    return _bbAttributes.getSafeBoolean(UserDef.SHOW_EMAIL_INFO);
  }

  public void setShowEmailInfo(boolean bShowEmailInfo)
  {
    _bbAttributes.setBoolean(UserDef.SHOW_EMAIL_INFO, bShowEmailInfo);
  }

  public boolean getShowWorkInfo()
  {
    return _bbAttributes.getSafeBoolean(UserDef.SHOW_WORK_INFO);
  }

  public void setShowWorkInfo(boolean bShowWorkInfo)
  {
    _bbAttributes.setBoolean(UserDef.SHOW_WORK_INFO, bShowWorkInfo);
  }

  public String getUuid()
  {
    return _bbAttributes.getString(UserDef.UUID);
  }

  public void setUuid(String uuid)
  {
    _bbAttributes.setString(UserDef.UUID, uuid);
  }

  public BbCalendarType getCalendarType()
  {
    return (BbCalendarType)_bbAttributes.getBbEnum(UserDef.CALENDAR_TYPE);
  }

  public void setCalendarType(BbCalendarType calendarType)
  {
    _bbAttributes.setBbEnum(UserDef.CALENDAR_TYPE, calendarType);
  }

  public WeekDay getWeekFirstDay()
  {
    return (WeekDay)_bbAttributes.getBbEnum(UserDef.WEEK_FIRST_DAY);
  }

  public void setWeekFirstDay(WeekDay weekFirstDay)
  {
    _bbAttributes.setBbEnum(UserDef.WEEK_FIRST_DAY, weekFirstDay);
  }

  public Registry getRegistry()
  {
    // The cast relies on setRegistry being the only writer of this key, and it accepts only a
    // Registry.
    return (Registry)_bbAttributes.getObject(UserDef.REGISTRY);
  }

  public void setRegistry(Registry reg)
  {
    _bbAttributes.setObject(UserDef.REGISTRY, reg);
  }

  /**
   * A user needs a user name.
   */
  public void validate() throws ValidationException
  {
    // A single exception gathers the warnings, in the same pattern as PortalRole.validate.
    ValidationException ve = new ValidationException();
    // Only the user name is checked. Password, system role and the other fields are not validated
    // here.
    if (StringUtil.isEmpty(getUserName()))
    {
      ve.addWarning(new ValidationWarning("Required field not set", "UserName value must be set."));
    }
    // The exception is thrown only when a warning was added; a user with a user name passes.
    if (ve.getWarnings().size() > 0)
      throw ve;
  }
}
