/*
 * Holds the XML names for ProductInstanceActivity output, as interface constants that any
 * implementing class can use without qualifying them. Each value matches a column name in
 * ProductInstanceActivityDbMap letter for letter, except the last two element names.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * XML names used when persisting a Product Instance Activity object {@link blackboard.platform.tracking.data.ProductInstanceActivity}.
 */
public interface ProductInstanceActivityXmlDef extends CommonXmlDef
{
	/**
	 * Same spelling as the calendar column in the database map.
	 */
	static final String STR_XML_TIMESTAMP = "TIMESTAMP";

	/**
	 * COURSES and ACTIVECOURSES are separate names, paired here as they are separate columns in
	 * the map.
	 */
	static final String STR_XML_COURSES = "COURSES";
	static final String STR_XML_ACTIVECOURSES = "ACTIVECOURSES";

	/**
	 * Paired with the CARTRIDGES integer column.
	 */
	static final String STR_XML_CARTRIDGES = "CARTRIDGES";

	/**
	 * Paired the same way as the course names above.
	 */
	static final String STR_XML_ORGANIZATIONS = "ORGANIZATIONS";
	static final String STR_XML_ACTIVEORGANIZATIONS = "ACTIVEORGANIZATIONS";

	/**
	 * The general user names are grouped together here, whereas the database map places them in
	 * separate spots.
	 */
	static final String STR_XML_USERS = "USERS";
	static final String STR_XML_AVAILABLE_USERS = "AVAILABLE_USERS";
	static final String STR_XML_ACTIVEUSERS = "ACTIVEUSERS";

	/**
	 * USERS_Z leads this group, though it is the last mapping in the database map.
	 */
	static final String STR_XML_USERS_Z = "USERS_Z";
	static final String STR_XML_USERS_A = "USERS_A";
	static final String STR_XML_USERS_C = "USERS_C";
	static final String STR_XML_USERS_H = "USERS_H";
	static final String STR_XML_USERS_N = "USERS_N";
	static final String STR_XML_USERS_O = "USERS_O";
	static final String STR_XML_USERS_R = "USERS_R";
	static final String STR_XML_USERS_U = "USERS_U";

	/**
	 * The course-user names, with the unsuffixed active count first and then the six lettered
	 * suffixes.
	 */
	static final String STR_XML_ACTIVE_COURSE_USERS = "ACTIVE_COURSE_USERS";
	static final String STR_XML_COURSE_USERS_B = "COURSE_USERS_B";
	static final String STR_XML_COURSE_USERS_G = "COURSE_USERS_G";
	static final String STR_XML_COURSE_USERS_P = "COURSE_USERS_P";
	static final String STR_XML_COURSE_USERS_S = "COURSE_USERS_S";
	static final String STR_XML_COURSE_USERS_T = "COURSE_USERS_T";
	static final String STR_XML_COURSE_USERS_U = "COURSE_USERS_U";

	/**
	 * Twenty numbered names with no zero padding, mirroring the INST_USERS_n columns one for one.
	 */
	static final String STR_XML_INST_USERS_1 = "INST_USERS_1";
	static final String STR_XML_INST_USERS_2 = "INST_USERS_2";
	static final String STR_XML_INST_USERS_3 = "INST_USERS_3";
	static final String STR_XML_INST_USERS_4 = "INST_USERS_4";
	static final String STR_XML_INST_USERS_5 = "INST_USERS_5";
	static final String STR_XML_INST_USERS_6 = "INST_USERS_6";
	static final String STR_XML_INST_USERS_7 = "INST_USERS_7";
	static final String STR_XML_INST_USERS_8 = "INST_USERS_8";
	static final String STR_XML_INST_USERS_9 = "INST_USERS_9";
	static final String STR_XML_INST_USERS_10 = "INST_USERS_10";
	static final String STR_XML_INST_USERS_11 = "INST_USERS_11";
	static final String STR_XML_INST_USERS_12 = "INST_USERS_12";
	static final String STR_XML_INST_USERS_13 = "INST_USERS_13";
	static final String STR_XML_INST_USERS_14 = "INST_USERS_14";
	static final String STR_XML_INST_USERS_15 = "INST_USERS_15";
	static final String STR_XML_INST_USERS_16 = "INST_USERS_16";
	static final String STR_XML_INST_USERS_17 = "INST_USERS_17";
	static final String STR_XML_INST_USERS_18 = "INST_USERS_18";
	static final String STR_XML_INST_USERS_19 = "INST_USERS_19";
	static final String STR_XML_INST_USERS_20 = "INST_USERS_20";

	/**
	 * COURSE_PAGE_VIEWS is listed with these two names here but sits among the C columns in the
	 * map.
	 */
	static final String STR_XML_PAGE_VIEWS = "PAGE_VIEWS";
	static final String STR_XML_SESSIONS = "SESSIONS";
	static final String STR_XML_COURSE_PAGE_VIEWS = "COURSE_PAGE_VIEWS";

	/**
	 * Success precedes failure here, the reverse of the mapping order.
	 */
	static final String STR_XML_SYSTEMEXTENSIONS = "SYSTEMEXTENSIONS";
	static final String STR_XML_LOGIN_ATTEMPTS_SUCCESS = "LOGIN_ATTEMPTS_SUCCESS";
	static final String STR_XML_LOGIN_ATTEMPTS_FAILURE = "LOGIN_ATTEMPTS_FAILURE";

	/**
	 * Together with the plural name below, the only constants with no matching column in the
	 * database map.
	 */
	static final String STR_XML_PRODUCT_INSTANCE_ACTIVITY = "PRODUCT_INSTANCE_ACTIVITY";
	/**
	 * Differs from the name above only by its plural ending.
	 */
	static final String STR_XML_PRODUCT_INSTANCE_ACTIVITIES = "PRODUCT_INSTANCE_ACTIVITIES";

}
