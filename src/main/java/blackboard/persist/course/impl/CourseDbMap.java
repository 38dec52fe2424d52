/*
 * Describes how a Course is stored in the course_main table, as one map built when the class
 * loads. The map pairs each bean property name with a column and a typed mapping. Eight enum
 * columns are also held in their own public fields, which keeps their stored codes and defaults
 * reachable outside the map. CourseDbPersisterImpl passes MAP to its save and delete queries. When
 * rows are loaded, newObjectInstance reads the service level column to decide which Java class to
 * create for each row.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.data.course.Classification;
import blackboard.data.course.Course;
import blackboard.data.course.Organization;
import blackboard.data.datasource.DataSource;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbFileMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CourseDbMap extends DbBbObjectMap  {	
	/**
	 * Built once in the static block below and shared by every user of this class, including both
	 * the insert/update path and the delete procedure query in CourseDbPersisterImpl.
	 */
	public static DbObjectMap MAP = null;
	
	/**
	 * Each enum mapping is kept in its own field as well as in MAP, so its code bindings can be
	 * reached directly; each one is set up and added to MAP in the static block.
	 */
	public static DbBbEnumMapping  ENROLLMENT_TYPE_MAPPING = null;
	public static DbBbEnumMapping  DURATION_TYPE_MAPPING = null;
	public static DbBbEnumMapping  ULTRA_STATUS_MAPPING = null;
	public static DbBbEnumMapping  COURSE_VIEW_OPTION_MAPPING = null;
    public static DbBbEnumMapping  PACE_TYPE_MAPPING = null;
    public static DbBbEnumMapping  SERVICE_LEVEL_TYPE_MAPPING = null;
    public static DbBbEnumMapping  NAV_STYLE_MAPPING = null;
    public static DbBbEnumMapping  CONTENTVIEW_TYPE_MAPPING = null;
    
	static {
		// The map must exist before any addMapping call below, since every mapping is added to it
		// in the order written here.
		MAP = new CourseDbMap(Course.class, "course_main");
		
		// The primary key is the only mapping whose first Use is OUTPUT and whose final flag is
		// true; every other mapping passes INPUT or NONE.
		MAP.addMapping(new DbIdMapping("id", Course.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));		
		// Created and modified dates pass NONE for both uses, unlike the course's own start, end
		// and enrollment dates further down.
		MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated",Use.NONE, Use.NONE, false));
		MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified",Use.NONE, Use.NONE, false));
		MAP.addMapping(new DbIdMapping("ButtonStyleId", ButtonStyle.DATA_TYPE, "buttonstyles_pk1", Use.INPUT, Use.INPUT, false));
		// Like CourseThemeId further down, the cartridge id is typed with DataType.NULL_DATA_TYPE
		// rather than a data class's own DATA_TYPE.
		MAP.addMapping(new DbIdMapping("CartridgeId", DataType.NULL_DATA_TYPE, "cartridge_pk1", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbIdMapping("ClassificationId", Classification.DATA_TYPE, "classifications_pk1", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbIdMapping("DataSourceId", DataSource.DATA_TYPE, "data_src_pk1", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("Title", "course_name", Use.INPUT, Use.INPUT, false, true));
		// CourseId is the only INPUT column whose second Use is NONE. When the batch uid is empty,
		// CourseDbPersisterImpl copies this course id into BatchUid before saving.
		MAP.addMapping(new DbStringMapping("CourseId", "course_id", Use.INPUT, Use.NONE, false));
		MAP.addMapping(new DbClobMapping("Description", "course_desc", Use.INPUT, Use.INPUT, false, true));		
		MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("BatchUid", "batch_uid", Use.INPUT, Use.INPUT, false, true));		
		MAP.addMapping(new DbStringMapping("SourcedidSource", "sourcedid_source", Use.INPUT, Use.INPUT, false, true));		
		
		// enrollment option
		ENROLLMENT_TYPE_MAPPING = new DbBbEnumMapping("EnrollmentType", "enroll_option", Use.INPUT, Use.INPUT, false);
		// Each bind pairs an enum value with the code stored in enroll_option. Codes only need to
		// differ within one mapping, so "I" here and "I" in the pace mapping don't clash.
		ENROLLMENT_TYPE_MAPPING.bind(Course.Enrollment.INSTRUCTOR_LED, "I");
		ENROLLMENT_TYPE_MAPPING.bind(Course.Enrollment.SELF_ENROLLMENT, "S");
		ENROLLMENT_TYPE_MAPPING.bind(Course.Enrollment.EMAIL_ENROLLMENT, "E");
		ENROLLMENT_TYPE_MAPPING.setDefault(Course.Enrollment.DEFAULT);
		MAP.addMapping(ENROLLMENT_TYPE_MAPPING);
		
		//duration
		DURATION_TYPE_MAPPING = new DbBbEnumMapping("DurationType", "duration", Use.INPUT, Use.INPUT, false);
		// The code "C" means CONTINUOUS here but COMMUNITY in service_level and CLASSIC in the
		// view columns; each code is read only through its own mapping, so the reuse is harmless.
		DURATION_TYPE_MAPPING.bind(Course.Duration.CONTINUOUS, "C");
		DURATION_TYPE_MAPPING.bind(Course.Duration.DATE_RANGE, "R");
		DURATION_TYPE_MAPPING.bind(Course.Duration.FIXED_NUM_DAYS, "D");
		DURATION_TYPE_MAPPING.bind(Course.Duration.USE_TERM, "T");
		DURATION_TYPE_MAPPING.setDefault(Course.Duration.DEFAULT);
		MAP.addMapping(DURATION_TYPE_MAPPING);
		
		//pace
		PACE_TYPE_MAPPING = new DbBbEnumMapping("PaceType", "pace", Use.INPUT, Use.INPUT, false);
		PACE_TYPE_MAPPING.bind(Course.Pace.INSTRUCTOR_LED, "I");
		PACE_TYPE_MAPPING.bind(Course.Pace.SELF_PACED, "S");
		PACE_TYPE_MAPPING.setDefault(Course.Pace.DEFAULT);
		MAP.addMapping(PACE_TYPE_MAPPING);
		
		//service level
		SERVICE_LEVEL_TYPE_MAPPING = new DbBbEnumMapping("ServiceLevelType", "service_level", Use.INPUT, Use.INPUT, false);
		// newObjectInstance reads this column to pick the Java class of each loaded row, so
		// changing the COMMUNITY binding changes which rows come back as Organization.
		SERVICE_LEVEL_TYPE_MAPPING.bind(Course.ServiceLevel.COMMUNITY, "C");
		SERVICE_LEVEL_TYPE_MAPPING.bind(Course.ServiceLevel.FULL, "F");
		SERVICE_LEVEL_TYPE_MAPPING.bind(Course.ServiceLevel.REGISTERED, "R");
		SERVICE_LEVEL_TYPE_MAPPING.bind(Course.ServiceLevel.TEST_DRIVE, "T");
		SERVICE_LEVEL_TYPE_MAPPING.bind(Course.ServiceLevel.SYSTEM, "S");
		SERVICE_LEVEL_TYPE_MAPPING.setDefault(Course.ServiceLevel.DEFAULT);
		MAP.addMapping(SERVICE_LEVEL_TYPE_MAPPING);
        
        MAP.addMapping(new DbLongMapping("AbsoluteLimit", "abs_limit", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbLongMapping("SoftLimit", "soft_limit", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbLongMapping("UploadLimit", "upload_limit", Use.INPUT, Use.INPUT, false));
        
        MAP.addMapping(new DbCalendarMapping("StartDate", "start_date", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbCalendarMapping("EndDate", "end_date", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbCalendarMapping("EnrollmentStartDate", "enroll_start_date", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbCalendarMapping("EnrollmentEndDate", "enroll_end_date", Use.INPUT, Use.INPUT, false));
        
        MAP.addMapping(new DbIntegerMapping("NumDaysOfUse", "days_of_use", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbFloatMapping("Fee", "fee", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("EnrollmentAccessCode", "enroll_access_code", Use.INPUT, Use.INPUT, false, true));
        
        // The banner file mapping is the only one given an extra null argument between the column
        // name and the two uses.
        MAP.addMapping(new DbBbFileMapping("BannerImageFile", "banner_url", null, Use.INPUT, Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("InstitutionName", "institution_name", Use.INPUT, Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("Locale", "locale", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("IsLocaleEnforced", "is_locale_enforced", Use.INPUT, Use.INPUT, false));
        
        //nav style
		NAV_STYLE_MAPPING = new DbBbEnumMapping("NavStyle", "navigation_style", Use.INPUT, Use.INPUT, false);
		// Navigation style stores whole words rather than single letters, so the navigation_style
		// column holds the strings BUTTON and TEXT.
		NAV_STYLE_MAPPING.bind(Course.NavStyle.BUTTON,  "BUTTON");
		NAV_STYLE_MAPPING.bind(Course.NavStyle.TEXT, "TEXT");
		NAV_STYLE_MAPPING.setDefault(Course.NavStyle.DEFAULT);
		MAP.addMapping(NAV_STYLE_MAPPING);
        
        MAP.addMapping(new DbStringMapping("NavColorFg", "textcolor", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("NavColorBg", "background_color", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("IsNavCollapsible", "collapsible_ind", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("CourseThemeId", DataType.NULL_DATA_TYPE, "course_theme_pk1", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbLongMapping("AssessmentUpgradeVersion", "assessment_upgrade_version", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("AllowGuests", "allow_guest_ind", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("ShowInCatalog", "catalog_ind", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("IsLockedOut", "lockout_ind", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("HonorTermAvailability", "honor_term_avail_ind", Use.INPUT, Use.INPUT, false));
        ULTRA_STATUS_MAPPING = new DbBbEnumMapping("UltraStatus", "ultra_status", Use.INPUT, Use.INPUT, false);
        // UNDECIDED is stored as "N" because "U" is already bound to ULTRA in this same mapping.
        ULTRA_STATUS_MAPPING.bind(Course.UltraStatus.UNDECIDED, "N");
        ULTRA_STATUS_MAPPING.bind(Course.UltraStatus.CLASSIC_DECIDED, "C");
        ULTRA_STATUS_MAPPING.bind(Course.UltraStatus.ULTRA, "U");
        ULTRA_STATUS_MAPPING.setDefault(Course.UltraStatus.DEFAULT);
        MAP.addMapping(ULTRA_STATUS_MAPPING);
        COURSE_VIEW_OPTION_MAPPING = new DbBbEnumMapping("CourseViewOption", "course_view_option", Use.INPUT, Use.INPUT, false);
        // These codes match those in ultra_status for CLASSIC and ULTRA, but the two columns are
        // separate mappings with separate enum types.
        COURSE_VIEW_OPTION_MAPPING.bind(Course.CourseViewOption.CLASSIC, "C");
        COURSE_VIEW_OPTION_MAPPING.bind(Course.CourseViewOption.ULTRA, "U");
        COURSE_VIEW_OPTION_MAPPING.bind(Course.CourseViewOption.INSTRUCTOR_CHOICE, "I");
        COURSE_VIEW_OPTION_MAPPING.setDefault(Course.CourseViewOption.DEFAULT);
        MAP.addMapping(COURSE_VIEW_OPTION_MAPPING);
        MAP.addMapping(new DbBooleanMapping("HasDescriptionPage", "desc_page_ind", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("AllowObservers", "allow_observer_ind", Use.INPUT, Use.INPUT, false));
        
      //CONTENTVIEW_TYPE_MAPPING
        CONTENTVIEW_TYPE_MAPPING = new DbBbEnumMapping("DefaultContentView", "default_content_view", Use.INPUT, Use.INPUT, false);
        // TEXT_ICON_ONLY is stored as "X" because "T" and "I" are already bound to TEXT_ONLY and
        // ICON_ONLY in this mapping.
        CONTENTVIEW_TYPE_MAPPING.bind(Course.ContentView.ICON_ONLY, "I");
        CONTENTVIEW_TYPE_MAPPING.bind(Course.ContentView.TEXT_ONLY, "T");
        CONTENTVIEW_TYPE_MAPPING.bind(Course.ContentView.TEXT_ICON_ONLY, "X");
        CONTENTVIEW_TYPE_MAPPING.setDefault(Course.ContentView.DEFAULT);
        MAP.addMapping(CONTENTVIEW_TYPE_MAPPING);
        
	}
	
	/**
	 * Constructor for Class
	 * @param objectClass
	 * @param strTableName
	 */
	public CourseDbMap(Class<?> objectClass,  String strTableName)
	{
		// Only hands the class and table to the base map. All column mappings are added to MAP by
		// the static block, not by this constructor.
		super(objectClass,  strTableName);
	}

	/**
	 * create new instance according to service level
	 */
	@Override
	public Object newObjectInstance(ResultSet rst, String strTableAlias)  throws SQLException, PersistenceException
	{
		 // Looked up by the same string "ServiceLevelType" given as the property name when the
		 // mapping was added in the static block; renaming either one breaks this lookup.
		 DbMapping  map = getMapping("ServiceLevelType");
		 // Passes null as the target object because no object has been created yet. The cast
		 // relies on every value bound to this mapping being a Course.ServiceLevel.
		 Course.ServiceLevel type = (Course.ServiceLevel)map.unmarshall(null, rst, strTableAlias); 
		// For example, a row with service_level "C" unmarshalls to COMMUNITY and yields an
		// Organization; "F", "R", "T", "S" or any other result, including null, yields a plain
		// Course.
		return Course.ServiceLevel.COMMUNITY == type ?  new Organization() :  new Course();
		
	}
	   
	
}
//end of MAP definition
