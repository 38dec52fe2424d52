/*
 * String keys naming the fields of a user record, added to those of UserInfoDef. Each constant's
 * value is its name in camel case, apart from the two CD-ROM drive keys, which end in Mac and PC.
 */
package blackboard.data.user;

public interface UserDef extends UserInfoDef
{

    public static final String BATCH_UID = "BatchUid";
    public static final String BIRTH_DATE = "BirthDate";
    /**
     * The Mac and PC drive settings are two separate keys.
     */
    public static final String CD_ROM_DRIVE_MAC = "CDRomDriveMac";
    public static final String CD_ROM_DRIVE_PC = "CDRomDrivePC";
    public static final String CARD_NUMBER = "CardNumber";
    public static final String DATA_SOURCE_ID = "DataSourceId";
    public static final String EDUCATION_LEVEL = "EducationLevel";
    public static final String GENDER = "Gender";
    public static final String INSTITUTION_ROLE = "InstitutionRole";
    /**
     * PORTAL_ROLE_ID and PORTAL_ROLE, below, are distinct keys with distinct values.
     */
    public static final String PORTAL_ROLE_ID = "PortalRoleId";
    public static final String IS_AVAILABLE = "IsAvailable";
    public static final String IS_INFO_PUBLIC = "IsInfoPublic";
    public static final String LAST_LOGIN_DATE = "LastLoginDate";
    public static final String PASSWORD = "Password";
    public static final String LOCALE = "Locale";
    public static final String REGISTRY = "Registry";
    public static final String ROW_STATUS = "RowStatus";
    public static final String SETTINGS = "Settings";
    public static final String SHOW_ADD_CONTACT_INFO = "ShowAddContactInfo";
    public static final String SHOW_ADDRESS_INFO = "ShowAddressInfo";
    public static final String SHOW_EMAIL_INFO = "ShowEmailInfo";
    public static final String SHOW_WORK_INFO = "ShowWorkInfo";
    public static final String STUDENT_ID = "StudentId";
    public static final String SYSTEM_ROLE = "SystemRole";
    public static final String USER_NAME = "UserName";
    public static final String UUID = "Uuid";
    public static final String CALENDAR_TYPE = "CalendarType";
    public static final String WEEK_FIRST_DAY = "WeekFirstDay";
  
    /**
     * Separate from PORTAL_ROLE_ID, so the two name different attributes.
     */
    public static final String PORTAL_ROLE = "PortalRole";

}
