/*
 * Builds, once at class load, the column map that ties each attribute of a User to a column of the
 * users table, including custom string codes for gender, education level, calendar type and first
 * weekday. The static block fills MAP in order and keeps the gender and education-level mappings
 * in their own public fields, so other code can convert those values with the same codes the
 * columns use. GenderMapping replaces plain bindings with single-letter codes, reading a null
 * column as unknown gender and writing unknown gender back as null.
 */
package blackboard.persist.user.impl;

import blackboard.base.BbEnum;
import blackboard.data.datasource.DataSource;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.calendar.BbCalendarType;

/**
 * DB mapping for {@link User} objects.
 *
 */
public class UserDbMap
{

  /**
   * The db map singleton
   */
  public static DbObjectMap MAP           = null;
  /**
   * Set by the static block to the GenderMapping instance that is also registered in MAP, so code
   * converting gender values through this field uses the codes stored in the gender column.
   */
  public static DbBbEnumMapping GENDER_MAPPING = null;
  /**
   * Set by the static block to the education-level mapping registered in MAP; its bindings pair
   * each level with the string stored in educ_level.
   */
  public static DbBbEnumMapping EDUCATION_LEVEL_MAPPING = null;

  /**
   * Runs once when the class is initialised, before any outside read of its static fields, so
   * callers reading MAP, GENDER_MAPPING or EDUCATION_LEVEL_MAPPING through this class see them
   * already filled in.
   */
  static
  {
    // create the attribute mappings
    MAP = new DbBbObjectMap(User.class, "users");
    // Only the id takes OUTPUT as its insert use and NONE as its update use, and only it passes
    // true as its last flag, which in the enum mapping constructor below is the primary-key flag.
    MAP
        .addMapping(new DbIdMapping("id", User.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The created and modified dates use NONE for both insert and update, so neither an insert nor
    // an update through this map takes a value for them.
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));

    // Both foreign keys carry the data type of the referenced object, PortalRole and DataSource,
    // along with the column that holds its key.
    MAP.addMapping(new DbIdMapping("PortalRoleId", PortalRole.DATA_TYPE, "institution_roles_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("DataSourceId", DataSource.DATA_TYPE, "data_src_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("SystemRole", "system_role", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("BatchUid", "batch_uid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("UserName", "user_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Password", "passwd", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("GivenName", "firstname", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("MiddleName", "middlename", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("FamilyName", "lastname", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // Gender goes through the custom subclass rather than plain bindings, so its codes and its
    // null handling come from GenderMapping.
    GENDER_MAPPING = new GenderMapping("Gender", "gender", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    MAP.addMapping(GENDER_MAPPING);

    // Each level is stored as the string bound to it: HIGH_SCHOOL writes "12" to educ_level, and a
    // column holding "12" reads back as HIGH_SCHOOL; UNKNOWN has its own binding to "0".
    EDUCATION_LEVEL_MAPPING = new DbBbEnumMapping("EducationLevel", "educ_level", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.K_8, "8");
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.HIGH_SCHOOL, "12");
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.FRESHMAN, "13");
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.SOPHOMORE, "14");
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.JUNIOR, "15");
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.SENIOR, "16");
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.GRADUATE_SCHOOL, "18");
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.POST_GRADUATE_SCHOOL, "20");
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.UNKNOWN, "0");
    // DEFAULT is set as the mapping's fallback after all nine bindings; no string of its own is
    // bound to it here.
    EDUCATION_LEVEL_MAPPING.setDefault(User.EducationLevel.DEFAULT);
    MAP.addMapping(EDUCATION_LEVEL_MAPPING);
    MAP.addMapping(new DbCalendarMapping("BirthDate", "birthdate", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("LastLoginDate", "last_login_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping("StudentId", "student_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Email", "email", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("JobTitle", "job_title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Department", "department", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Company", "company", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Street1", "street_1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Street2", "street_2", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("City", "city", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("State", "state", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("ZipCode", "zip_code", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Country", "country", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("BusinessPhone1", "b_phone_1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("BusinessPhone2", "b_phone_2", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("HomePhone1", "h_phone_1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("HomePhone2", "h_phone_2", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("MobilePhone", "m_phone", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("BusinessFax", "b_fax", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("HomeFax", "h_fax", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("WebPage", "webpage", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Settings is the one column held as a CLOB; every other text attribute in this map uses a
    // string mapping.
    MAP.addMapping(new DbClobMapping("Settings", "settings", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Locale", "locale", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("CDRomDriveMac", "cdromdrive_mac", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("CDRomDrivePC", "cdromdrive_pc", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("IsInfoPublic", "public_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("ShowAddressInfo", "address_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("ShowAddContactInfo", "phone_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("ShowWorkInfo", "work_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("ShowEmailInfo", "email_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("CardNumber", "card_number", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Uuid", "uuid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // A null column reads as null, so callers fall back to the locale's calendar and first day.
    DbBbEnumMapping calendarTypeMapping = new DbBbEnumMapping("CalendarType", "calendar_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Each calendar type is stored under its own field name, so the stored text follows
    // getFieldName; only GREGORIAN and HIJRI are bound.
    calendarTypeMapping.bind(BbCalendarType.GREGORIAN, BbCalendarType.GREGORIAN.getFieldName());
    calendarTypeMapping.bind(BbCalendarType.HIJRI, BbCalendarType.HIJRI.getFieldName());
    MAP.addMapping(calendarTypeMapping);
    DbBbEnumMapping weekFirstDayMapping = new DbBbEnumMapping("WeekFirstDay", "week_first_day", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Binds every weekday returned by getValues to its field name, so a weekday added to
    // User.WeekDay is mapped without a change here.
    for (User.WeekDay day : User.WeekDay.getValues())
    {
      weekFirstDayMapping.bind(day, day.getFieldName());
    }
    MAP.addMapping(weekFirstDayMapping);
  }

  /**
   * Custom mapping for User.Gender BbEnum values.
   */
  public static class GenderMapping extends DbBbEnumMapping
  {
    /**
     * Single-letter codes held in the gender column; reads match them ignoring case, so "f" and
     * "F" both give FEMALE, while writes always use the upper-case letter.
     */
    private static final String FEMALE = "F";
    private static final String MALE = "M";

    /**
     * {@inheritDoc}
     */
    public GenderMapping(String strName, String strColumnName,
        DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
    {
      super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
    }

    /**
     * Converts a string to a BbEnum value.
     * 
     * @param str - string representation to convert to BbEnum value.
     * @return the converted BbEnum value.
     */
    @Override
    public BbEnum stringToEnum(String str)
    {
      // A null column reads as UNKNOWN, the mirror of enumToString writing UNKNOWN as null, so
      // unknown gender round-trips through an empty column.
      if (str == null)
      {
        return User.Gender.UNKNOWN;
      }
      else if (str.equalsIgnoreCase(FEMALE))
      {
        return User.Gender.FEMALE;
      }
      else if (str.equalsIgnoreCase(MALE))
      {
        return User.Gender.MALE;
      }
      // should never get here - but just in case we don't throw an exception
      return User.Gender.DEFAULT;
    }

    /**
     * Converts a BbEnum value to a string representation.
     * @param val - value to convert.
     * @return the string representation of the BbEnum value.
     */
    @Override
    public String enumToString(BbEnum val)
    {
      // Values are compared by identity against the three Gender constants; any value that is not
      // one of them reaches the RuntimeException below.
      if (val == User.Gender.FEMALE)
      {
        return FEMALE;
      }
      else if (val == User.Gender.MALE)
      {
        return MALE;
      }
      else if (val == User.Gender.UNKNOWN)
      {
        // Returning null leaves the gender column empty, which stringToEnum reads back as UNKNOWN.
        return null;
      }
      else
      {
        throw new RuntimeException("Unknown enumeration value provided.");
      }
    }

  }

}
