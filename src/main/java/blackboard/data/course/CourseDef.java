/*
 * Gathers attribute key names for course objects in one interface, so code that reads or writes a
 * course attribute can use one shared spelling of each key. Some entries come in pairs, such as
 * ButtonStyle with ButtonStyleId, Cartridge with CartridgeId and Classification with
 * ClassificationId. The base names in those pairs match types defined in this package.
 */
package blackboard.data.course;

import blackboard.data.BbObjectDef;

public interface CourseDef extends BbObjectDef {

	public static final String ABSOLUTE_LIMIT = "AbsoluteLimit";
    public static final String ALLOW_GUESTS= "AllowGuests";
    public static final String ALLOW_OBSERVERS= "AllowObservers";
    public static final String DEFAULT_CONTENT_VIEW= "DefaultContentView";
	public static final String BANNER_IMAGE_FILE = "BannerImageFile";
	public static final String BATCH_UID = "BatchUid";
	/**
	 * Each key ending in Id sits beside a key with the same base name, one for the related object
	 * and one for its id.
	 */
	public static final String BUTTON_STYLE = "ButtonStyle";
	public static final String BUTTON_STYLE_ID = "ButtonStyleId";
	public static final String CARTRIDGE = "Cartridge";
	public static final String CARTRIDGE_ID = "CartridgeId";
	public static final String CLASSIFICATION = "Classification";
	public static final String CLASSIFICATION_ID = "ClassificationId";
	public static final String COURSE_ID = "CourseId";
	public static final String DATA_SOURCE_ID = "DataSourceId";
	public static final String DESCRIPTION = "Description";
    public static final String DURATION_TYPE = "DurationType";
	public static final String END_DATE = "EndDate";
	public static final String ENROLLMENT_ACCESS_CODE = "EnrollmentAccessCode";	
	public static final String ENROLLMENT_END_DATE = "EnrollmentEndDate";	
	public static final String ENROLLMENT_START_DATE = "EnrollmentStartDate";	
	public static final String ENROLLMENT_TYPE = "EnrollmentType";	
	public static final String FEE = "Fee";	
	public static final String HAS_DESCRIPTION_PAGE = "HasDescriptionPage";
	public static final String INSTITUTION_NAME = "InstitutionName";
	public static final String INSTRUCTORS = "Instructors";
	public static final String IS_LOCALE_ENFORCED = "IsLocaleEnforced";
    public static final String LOCALE = "Locale";
	public static final String IS_AVAILABLE = "IsAvailable";
	public static final String IS_LOCKED_OUT = "IsLockedOut";
	public static final String IS_NAV_COLLAPSIBLE = "IsNavCollapsible";
	public static final String NAV_COLOR_BG = "NavColorBg";
	public static final String NAV_COLOR_FG = "NavColorFg";
	public static final String NAV_STYLE = "NavStyle";
	public static final String NUM_DAYS_OF_USE = "NumDaysOfUse";
	public static final String PACE_TYPE = "PaceType";
	public static final String REGISTRY = "Registry";
	public static final String ROW_STATUS = "RowStatus";
	public static final String SERVICE_LEVEL_TYPE = "ServiceLevelType";
	public static final String SHOW_IN_CATALOG = "ShowInCatalog";
	public static final String SOFT_LIMIT = "SoftLimit";
	public static final String SOURCEDID_SOURCE = "SourcedidSource";	
	public static final String START_DATE = "StartDate";
	public static final String TARGET_AUDIENCE_ID = "TargetAudienceId";
	public static final String TITLE = "Title";	
	public static final String UPLOAD_LIMIT = "UploadLimit";
	
	
}
